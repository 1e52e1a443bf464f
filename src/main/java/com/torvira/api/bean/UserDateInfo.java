/*
 * An empty class with no fields or methods and no base type of its own.
 */
package com.torvira.api.bean;

public class UserDateInfo {
}
