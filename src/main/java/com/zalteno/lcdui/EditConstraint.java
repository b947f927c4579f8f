package com.zalteno.lcdui;

/**
 * Constraints of the user's input in an Edit. The low values
 * select the kind of input; PASSWORD is a separate flag value.
 */
public class EditConstraint {

  public static final EditConstraint ANY = new EditConstraint(0);
  public static final EditConstraint EMAILADDR = new EditConstraint(1);
  public static final EditConstraint NUMERIC = new EditConstraint(2);
  public static final EditConstraint PHONENUMBER = new EditConstraint(3);
  public static final EditConstraint URL = new EditConstraint(4);
  public static final EditConstraint DECIMAL = new EditConstraint(5);

  /**
   * PASSWORD lies above all the kind values. equals compares the whole value, so PASSWORD never
   * equals ANY or any other kind.
   */
  public static final EditConstraint PASSWORD = new EditConstraint(0x10000);

  private int _constraint = 0;
  
  /**
   * The constructor is protected, so only this package and subclasses can define further
   * constraints.
   */
  protected EditConstraint(int constraint) {
    _constraint = constraint;
  }
  
  protected int getConstraint() {
    return _constraint;
  }
  
  /**
   * {@inheritDoc}
   */
  public int hashCode()
  {
    // The hash comes from the value's text, so constraints that are equal also hash alike.
    String text = "(" + _constraint + ")";
    return text.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object obj)
  {
    boolean ret = false;
    if ( obj instanceof EditConstraint )
    {
      EditConstraint ec = (EditConstraint) obj;
      ret = ( ec.getConstraint() == getConstraint() );
    }
    return ret;
  }
}
