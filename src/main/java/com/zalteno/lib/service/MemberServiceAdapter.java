/*
 * Contract for member login, built by AppService from the class named in AppConfig.
 */
package com.zalteno.lib.service;

public interface MemberServiceAdapter
{

  public void memberLogin();

}
