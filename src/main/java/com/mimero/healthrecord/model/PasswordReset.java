package com.mimero.healthrecord.model;

/**
 * Body of a password change: the current password and the new one.
 */
public class PasswordReset {
    private String password;
    private String newPassword;

    @Override
    public String toString() {
        return "PasswordReset{" +
                "password=" + password +
                ", newPassword=" + newPassword +
                '}';
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
