package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * Help data from the server: the contact-us subjects and where the FAQ categories are read from.
 */
public class SupportInfo {

    @Expose
    private String[] ticketSubjects;
    @Expose
    private String helpCategoriesUrl;

    public String[] getTicketSubjects() {
        return ticketSubjects;
    }

    public String getHelpCategoriesUrl() {
        return helpCategoriesUrl;
    }
}
