/*
 * Declares an empty class with no fields or methods.
 */
package org.ralrelix.widget;

public class PageManage {
}
