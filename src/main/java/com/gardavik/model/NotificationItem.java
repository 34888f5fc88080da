package com.gardavik.model;

/**
 * An HR notification of the employee: its message, when and by whom it was sent, and whether it
 * is still unread.
 */
public class NotificationItem {
    private int id;
    private int empId;
    private int entityId;
    private int siteId;
    private int companyId;
    private String createdOn;
    private String message;
    private boolean unread;
    private String payload;
    private Sender createdBy;

    public static class Sender {
        private int id;
        private int roleId;
        private int departmentId;
        private String emailAddress;
        private String name;
        private SenderImage image;

        public static class SenderImage {
            private String name;
            private String imagePath;
            private int id;

            public void setName(String name) {
                this.name = name;
            }

            public void setImagePath(String imagePath) {
                this.imagePath = imagePath;
            }

            public void setId(int id) {
                this.id = id;
            }
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRoleId(int roleId) {
            this.roleId = roleId;
        }

        public void setDepartmentId(int departmentId) {
            this.departmentId = departmentId;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setImage(SenderImage image) {
            this.image = image;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEmpId(int empId) {
        this.empId = empId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public Sender getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Sender createdBy) {
        this.createdBy = createdBy;
    }
}
