package com.gardavik.models.planning.dpr;

import java.util.ArrayList;
import java.util.List;

/**
 * What the DPR screens share: the sites and the one chosen, the BoQ work being reported, and the
 * resources added on the last visit to the add-resources screen.
 */
public final class ResourceRepository {
    private static final ResourceRepository INSTANCE = new ResourceRepository();
    private final List<SiteItem> sites = new ArrayList<>();
    private final List<DprResource> addedResources = new ArrayList<>();
    private int selectedSiteIndex;
    private ChainageBoqDetails boqDetails;

    public static ResourceRepository getInstance() {
        return INSTANCE;
    }

    public List<SiteItem> getSites() {
        return sites;
    }

    public int getSelectedSiteIndex() {
        return selectedSiteIndex;
    }

    public void setSelectedSiteIndex(int selectedSiteIndex) {
        this.selectedSiteIndex = selectedSiteIndex;
    }

    public ChainageBoqDetails getBoqDetails() {
        return boqDetails;
    }

    public void setBoqDetails(ChainageBoqDetails boqDetails) {
        this.boqDetails = boqDetails;
    }

    public List<DprResource> getAddedResources() {
        return addedResources;
    }

    /** Forgets the DPR being made. */
    public void clear() {
        boqDetails = null;
        addedResources.clear();
    }
}
