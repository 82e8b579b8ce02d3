/*
 * Topic whose identity is its id alone, so name and selected are ignored by equals and hashCode.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class Topic implements Serializable {
    private static final long serialVersionUID = 7282812978533488981L;

    public long id;
    public String name;
    public boolean selected = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Topic topic = (Topic) o;
        return id == topic.id;
    }

    @Override
    public int hashCode() {
        // XORs the id's high and low 32-bit halves. For example, id 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }
}
