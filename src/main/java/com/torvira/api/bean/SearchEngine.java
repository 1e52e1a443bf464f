/*
 * Declares nothing of its own; only BaseModel's code and msg are carried.
 */
package com.torvira.api.bean;

public class SearchEngine extends BaseModel {
}
