/*
 * A checked exception for a failed MIS authorization, carrying the caller's message text.
 */
package com.norretix.mis.except;

/**
 * MIS抛出的<strong>验证失败异常</strong>
 *
 */
public class AuthorizeFailedException extends Exception
{
   private static final long serialVersionUID = 1L;

   public AuthorizeFailedException( String msg )
   {
      super( msg );
   }
}
