/*
 * Immutable holder for one contact name parsed from a server reply.
 */
package com.valdelix.models;

public class Contact {
    private final String name;

    public Contact(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
