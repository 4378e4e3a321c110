/*
 * Holds one fixed email string and returns it unchanged from its getter.
 */
package com.raldavel.util;

public class CommonProvider {

    private final String EMAIL_ADDRESS = "user@mail.example";

    public String getEmailAddress() {
        return EMAIL_ADDRESS;
    }
}
