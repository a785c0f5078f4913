/*
 * Declares no fields or methods and holds nothing at run time.
 */
package com.evlalin.utility;

public final class ResourceRoot {
  
}
