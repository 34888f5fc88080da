package com.gardavik.models;

/** The query of a plants (true) or machines (false) list; pages count from 1. */
public class PnmRequest extends FilterParams.Builder {

    public PnmRequest setPlant(boolean plant) {
        setCategoryFlag(plant);
        return this;
    }

    /** The server pages by number; the count of items shown is not sent. */
    public PnmRequest setTotalCount(int totalCount) {
        return this;
    }
}
