/*
 * Contract for loading, saving and updating the stored member profile; AppService builds the
 * implementation named in AppConfig by reflection.
 */
package com.zalteno.lib.service;

import com.zalteno.lib.model.ValueObject;

public interface MemberProfileAdapter
{
  public String getTableName();

  public String getMemberName();

  public ValueObject loadMemberProfile();

  public boolean saveMemberProfile(ValueObject aProfile);

  public boolean updateMemberProfile(String aName, Object aValue);

}
