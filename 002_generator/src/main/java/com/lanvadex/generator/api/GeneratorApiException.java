/*
 * Checked exception for failed native calls; every message gets a fixed prefix.
 */
package com.lanvadex.generator.api;

public class GeneratorApiException extends Exception
{
   public GeneratorApiException(String detailString) {
      super("Generator API Exception: " + detailString);
   }
}
