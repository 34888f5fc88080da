package com.gardavik.listeners;

import com.gardavik.model.common.DepartmentItem;

public interface DepartmentPickListener {
    void onDepartmentSelected(DepartmentItem item);

    void onDone();
}
