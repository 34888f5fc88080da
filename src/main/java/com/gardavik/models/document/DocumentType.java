package com.gardavik.models.document;

/**
 * A kind of document an employee keeps in the profile (identity card, certificate...).
 */
public class DocumentType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
