package com.netease.uuromsdk.vpn;

import java.util.Objects;

public class TripleKey {
    public String first;
    public String second;
    public String third;

    public TripleKey(String first, String second, String third){
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Equal only when all three fields are non-null and match, so a key with any null field equals
     * no other instance, only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || TripleKey.class != obj.getClass()) return false;

        TripleKey temp = (TripleKey) obj ;
        return (this.first != null && this.first.equals(temp.first))
                && (this.second != null && this.second.equals(temp.second))
                && (this.third != null && this.third.equals(temp.third));
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second, third);
    }

}
