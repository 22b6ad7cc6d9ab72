/*
 * Adds nothing to PhotoObject; it only gives these items their own type.
 */
package com.ixnofen.maker.wallpaperforu.object;

public class SweetObject extends PhotoObject {
}
