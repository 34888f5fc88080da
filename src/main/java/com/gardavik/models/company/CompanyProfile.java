package com.gardavik.models.company;

import com.gardavik.model.ItemModels.IdNamePathModel;

import java.util.ArrayList;

/**
 * The company's profile documents (company, policy, vision, mission) and its login and site
 * banners.
 */
public class CompanyProfile {
    private IdNamePathModel company;
    private IdNamePathModel policy;
    private IdNamePathModel vision;
    private IdNamePathModel mission;
    private ArrayList<IdNamePathModel> loginBanners;
    private ArrayList<IdNamePathModel> siteBanners;

    public void setCompany(IdNamePathModel company) {
        this.company = company;
    }

    public IdNamePathModel getPolicy() {
        return policy;
    }

    public void setPolicy(IdNamePathModel policy) {
        this.policy = policy;
    }

    public IdNamePathModel getVision() {
        return vision;
    }

    public void setVision(IdNamePathModel vision) {
        this.vision = vision;
    }

    public IdNamePathModel getMission() {
        return mission;
    }

    public void setMission(IdNamePathModel mission) {
        this.mission = mission;
    }

    /** The login screen's slides. */
    public ArrayList<IdNamePathModel> getSlides() {
        return loginBanners;
    }

    public void setLoginBanners(ArrayList<IdNamePathModel> loginBanners) {
        this.loginBanners = loginBanners;
    }

    public void setSiteBanners(ArrayList<IdNamePathModel> siteBanners) {
        this.siteBanners = siteBanners;
    }
}
