/*
 * Gson fills the private fields of each element in the configuration's match criteria list; there
 * are no setters, so the values stay as parsed.
 */
package com.lorsaza.lorsaza.dto;

/**
 * One match criterion (sector) of the CMS configuration.
 */
public class MatchCriteriaDTO
{
    private Long id;
    private String identifier;
    private String name;
    private String value;
    private String type;

    public Long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
