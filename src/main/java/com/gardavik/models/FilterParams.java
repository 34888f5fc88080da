package com.gardavik.models;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A store or P&amp;M list's query: the list's type, page and search text, and the filter picked on
 * the filter screen (ids with their labels, a date range). The filter screen also returns one,
 * marked changed when the user altered the filter and applied when a filter is in force.
 * Screens name most members in several ways.
 */
public class FilterParams extends JsonParcelable {
    public static final Creator<FilterParams> CREATOR = creator(FilterParams.class);

    private int type;
    private int page;
    private String keyword;
    private int userId;
    private boolean applied;
    private boolean changed;
    private int siteId;
    private String siteName;
    private int departmentId;
    private String departmentName;
    private int serviceRequestId;
    private String serviceRequestCode;
    private int serviceTypeId;
    private String serviceTypeName;
    private int serviceStateId;
    private String serviceStateCode;
    private int pnmStateId;
    private String pnmStateName;
    private int pnmCategoryId;
    private String pnmCategoryName;
    private boolean categoryFlag;
    private long fromDate;
    private long toDate;

    public int getSiteId() {
        return siteId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public int getServiceRequestId() {
        return serviceRequestId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public int getServiceStateId() {
        return serviceStateId;
    }

    public int getPnmStateId() {
        return pnmStateId;
    }

    public int getPnmCategoryId() {
        return pnmCategoryId;
    }

    public boolean isCategoryFlag() {
        return categoryFlag;
    }

    public long getFromDate() {
        return fromDate;
    }

    public long getToDate() {
        return toDate;
    }

    public int getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setSite(int id, String name) {
        siteId = id;
        siteName = name;
    }

    public void setDepartment(int id, String name) {
        departmentId = id;
        departmentName = name;
    }

    public void setServiceRequest(int id, String code) {
        serviceRequestId = id;
        serviceRequestCode = code;
    }

    public void setServiceType(int id, String name) {
        serviceTypeId = id;
        serviceTypeName = name;
    }

    public void setServiceState(int id, String code) {
        serviceStateId = id;
        serviceStateCode = code;
    }

    public void setPnmState(int id, String name) {
        pnmStateId = id;
        pnmStateName = name;
    }

    public void setPnmCategory(int id, String name) {
        pnmCategoryId = id;
        pnmCategoryName = name;
    }

    public void setFromDate(long fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(long toDate) {
        this.toDate = toDate;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean hasChanged() {
        return isChanged();
    }

    public boolean isModified() {
        return isChanged();
    }

    public boolean isApplied() {
        return applied;
    }

    public boolean hasFilters() {
        return isApplied();
    }

    public boolean hasActiveFilters() {
        return isApplied();
    }

    public boolean isFilterApplied() {
        return isApplied();
    }

    /**
     * The filter in force, in words, for the given module and sub-module: module 1 (store) lists
     * site, department and dates; sub-module 15 (services) the service request, type and state
     * and the P&amp;M state; sub-module 14 (P&amp;M states) site, P&amp;M state and category.
     */
    public String getFilterSummary(int module, int subModule) {
        StringBuilder summary = new StringBuilder();
        if (applied) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            if (module == 1) {
                append(summary, "Site", siteName);
                append(summary, "Department", departmentName);
                append(summary, "From", fromDate > 0 ? format.format(fromDate) : null);
                append(summary, "To", toDate > 0 ? format.format(toDate) : null);
            } else if (subModule == 15) {
                append(summary, "Request", serviceRequestCode);
                append(summary, "Type", serviceTypeName);
                append(summary, "State", serviceStateCode);
                append(summary, "P&M state", pnmStateName);
            } else if (subModule == 14) {
                append(summary, "Site", siteName);
                append(summary, "State", pnmStateName);
                append(summary, "Category", pnmCategoryName);
            }
        }
        return summary.length() > 0 ? summary.toString() : "No filter applied";
    }

    public String describe(int module, int subModule) {
        return getFilterSummary(module, subModule);
    }

    public String toLogString(int module, int subModule) {
        return getFilterSummary(module, subModule);
    }

    private static void append(StringBuilder summary, String label, String value) {
        if (value != null && !value.isEmpty())
            summary.append(summary.length() > 0 ? ", " : "").append(label).append(": ").append(value);
    }

    /**
     * Builds a list's query step by step; build hands out a copy, so later steps leave it as it
     * is.
     */
    public static class Builder {
        private FilterParams params = new FilterParams();

        public Builder setType(int type) {
            params.type = type;
            return this;
        }

        public Builder setPoType(int type) {
            return setType(type);
        }

        public Builder setListType(int type) {
            return setType(type);
        }

        public Builder setMode(int type) {
            return setType(type);
        }

        public Builder setPage(int page) {
            params.page = page;
            return this;
        }

        public Builder setOffset(int offset) {
            return setPage(offset);
        }

        public Builder setKeyword(String keyword) {
            params.keyword = keyword;
            return this;
        }

        public Builder setSearch(String keyword) {
            return setKeyword(keyword);
        }

        public Builder setSearchQuery(String keyword) {
            return setKeyword(keyword);
        }

        public Builder setQuery(String keyword) {
            return setKeyword(keyword);
        }

        public Builder setUserId(int userId) {
            params.userId = userId;
            return this;
        }

        /**
         * Takes the filter picked on the filter screen; type, page, search text, user and the
         * applied flag stay as they are.
         */
        public Builder setFilter(FilterParams filter) {
            FilterParams merged = filter.copy();
            merged.type = params.type;
            merged.page = params.page;
            merged.keyword = params.keyword;
            merged.userId = params.userId;
            merged.applied = params.applied;
            merged.changed = false;
            params = merged;
            return this;
        }

        public Builder mergeFilter(FilterParams filter) {
            return setFilter(filter);
        }

        public Builder copyFrom(FilterParams filter) {
            return setFilter(filter);
        }

        /** Plant (true) or machine (false) lists of P&amp;M. */
        public Builder setCategoryFlag(boolean categoryFlag) {
            params.categoryFlag = categoryFlag;
            return this;
        }

        public Builder setFilterApplied(boolean applied) {
            params.applied = applied;
            return this;
        }

        public Builder setFiltered(boolean applied) {
            return setFilterApplied(applied);
        }

        public Builder setApplied(boolean applied) {
            return setFilterApplied(applied);
        }

        public FilterParams build() {
            return params.copy();
        }
    }
}
