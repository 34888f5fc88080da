package com.gardavik.data.store.indent;

import com.gardavik.models.store.indent.IndentEntity;

/**
 * The indent the details screen shows.
 */
public class IndentSession {
    private static final IndentSession INSTANCE = new IndentSession();
    private IndentEntity indent;

    public static IndentSession getInstance() {
        return INSTANCE;
    }

    public IndentEntity getIndent() {
        return indent;
    }

    public void setIndent(IndentEntity indent) {
        this.indent = indent;
    }
}
