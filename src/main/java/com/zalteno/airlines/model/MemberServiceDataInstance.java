/*
 * Holds a single EmsNode response, which is null until a caller assigns it.
 */
package com.zalteno.airlines.model;

import com.zalteno.eform.base.EmsNode;

public class MemberServiceDataInstance {

    public EmsNode                  response = null;

    public MemberServiceDataInstance() {}
}
