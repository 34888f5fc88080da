package com.gardavik.models.store.requisition.items;

public class CategoryItem extends SearchResult {
}
