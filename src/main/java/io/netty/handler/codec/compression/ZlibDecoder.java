package io.netty.handler.codec.compression;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

/**
 * Decompresses a {@link ByteBuf} using the inflate algorithm.
 */
public abstract class ZlibDecoder extends ByteToMessageDecoder {
    protected final int maxAllocation;

    public ZlibDecoder() {
        this(0);
    }

    public ZlibDecoder(int maxAllocation) {
        if (maxAllocation < 0) {
            throw new IllegalArgumentException("maxAllocation must be >= 0");
        }
        this.maxAllocation = maxAllocation;
    }

    /**
     * Returns {@code true} if and only if the end of the compressed stream has been reached.
     */
    public abstract boolean isClosed();

    protected ByteBuf prepareOutput(ChannelHandlerContext ctx, ByteBuf oldOutput, int required) {
        if (oldOutput == null) {
            // Zero means output size is unlimited.
            if (maxAllocation == 0) {
                return ctx.alloc().heapBuffer(required);
            }
            // Caps both initial and maximum capacity, so the buffer can never grow further.
            return ctx.alloc().heapBuffer(Math.min(required, maxAllocation), maxAllocation);
        }
        // 1 means the buffer could not grow enough to hold the required bytes
        if (oldOutput.ensureWritable(required, true) == 1) {
            // The duplicate shares content but keeps its own indices, so the hook still sees the
            // decompressed bytes after the skip below.
            onOverflow(oldOutput.duplicate());
            oldOutput.skipBytes(oldOutput.readableBytes());
            throw new DecompressionException("Decompression buffer has reached maximum size: "
                    + oldOutput.maxCapacity());
        }
        return oldOutput;
    }

    protected void onOverflow(ByteBuf buffer) {}

}
