/*
 * Loads a whole database into one read-only ByteBuffer and hands out independent views of it. A
 * file is either copied into heap memory or memory-mapped, depending on the mode, and an
 * InputStream is drained into a byte array. Each call to get returns a duplicate, so every reader
 * keeps its own position and limit while all of them share the same bytes.
 */
package com.maxmind.db;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Objects;

/**
 * A class for holding a ByteBuffer that holds a data file. Calling
 * the {@link #get} method returns a duplicate of the held ByteBuffer, so the
 * position and limit of the original read-only buffer are never modified.
 */
final class BufferHolder {
    private final ByteBuffer buffer;

    BufferHolder(File database, Reader.FileMode mode) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(database, "r")) {
            try (FileChannel channel = file.getChannel()) {
                if (mode == Reader.FileMode.MEMORY) {
                    ByteBuffer memory = ByteBuffer
                            .wrap(new byte[(int) channel.size()]);
                    // One read call is expected to fill the array, and any shortfall becomes an
                    // IOException.
                    int bytesRead = channel.read(memory);
                    if (bytesRead != memory.capacity()) {
                        throw new IOException("Unable to read "
                                + database.getName()
                                + " into memory. Unexpected end of stream.");
                    }
                    this.buffer = memory.asReadOnlyBuffer();
                } else {
                    // The mapping stays usable after try-with-resources closes the channel and
                    // file, because a MappedByteBuffer lives until it is garbage collected.
                    MappedByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0,
                            channel.size());
                    this.buffer = buf.asReadOnlyBuffer();
                }
            }
        }
    }

    BufferHolder(InputStream stream) throws IOException {
        Objects.requireNonNull(stream, "Unable to use a NULL InputStream");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Copies the stream in 16 KiB chunks until read returns -1, and the stream is left open
        // for the caller.
        byte[] buffer = new byte[16384];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            baos.write(buffer, 0, read);
        }

        this.buffer = ByteBuffer.wrap(baos.toByteArray()).asReadOnlyBuffer();
    }

    ByteBuffer get() {
        // The duplicate shares content but has its own position, limit and mark, and it stays
        // read-only.
        return this.buffer.duplicate();
    }
}
