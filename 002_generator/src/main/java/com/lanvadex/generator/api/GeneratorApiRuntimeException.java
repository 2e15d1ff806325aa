/*
 * Unchecked counterpart of GeneratorApiException, with its own fixed message prefix.
 */
package com.lanvadex.generator.api;

public class GeneratorApiRuntimeException extends RuntimeException
{
   public GeneratorApiRuntimeException(String detailString) {
      super("Generator API Runtime Exception: " + detailString);
   }
}
