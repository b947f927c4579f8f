package com.zalteno.lcdui;

/**
 * ColorInfo describes the 32 bit color info, 8 bit for alpha and each base color.
 */
public class ColorInfo {
  
  /**
   * The integer describes the color.
   * 0xAARRGGBB
   */
  private int _value = 0;
  
  /**
   * Constructor of the class. Create an opaque color info from its
   * base color contents.
   * @param aRed is integer content in RED area, from 0x0 to 0xFF.
   * @param aGreen is integer content in GREEN area, from 0x0 to 0xFF.
   * @param aBlue is integer content in BLUE area, from 0x0 to 0xFF.
   */
  public ColorInfo(int aRed, int aGreen, int aBlue) {
    _value = 0;
    // Starting from 0 and subtracting 0x1000000 leaves 0xFF000000, a full alpha byte. The channels
    // are then added, not OR-ed, so each must stay within 0 to 0xFF. A larger value carries into
    // the next channel: red 0x100 adds 0x1000000 and zeroes the alpha.
    _value -= 0x1000000;
    
    _value += aRed << 16;
    
    _value += aGreen << 8;
    
    _value += aBlue;
  }

  /**
   * Constructor of the class. Create the color info from its
   * base color contents and alpha.
   * @param aRed is integer content in RED area, from 0x0 to 0xFF.
   * @param aGreen is integer content in GREEN area, from 0x0 to 0xFF.
   * @param aBlue is integer content in BLUE area, from 0x0 to 0xFF.
   * @param aAlpha is integer content in ALPHA area, from 0x0 to 0xFF.
   */
  public ColorInfo(int aRed, int aGreen, int aBlue, int aAlpha) {
    _value = 0;
    
    // An alpha of 0x80 or more makes this shift negative. The two's complement sum still gives the
    // intended bit pattern, e.g. 0xFF,0,0,0 gives 0xFF000000.
    _value += aAlpha << 24;
    
    _value += aRed << 16;
    
    _value += aGreen << 8;
    
    _value += aBlue;
  }

  /**
   * Constructor of the class. Create an opaque color info from
   * an integer value, its alpha area is set to 0xFF.
   * @param aValue is integer content in the color.
   */
  public ColorInfo(int aValue) {
    _value = aValue;
    // The OR always forces alpha to 0xFF, whatever the top byte of aValue holds, so 0x80FF0000 and
    // 0x00FF0000 both become opaque red.
    _value |= 0xFF000000;
  }

  /**
   * Retrieve the alpha value of the color.
   * @return alpha value of the color.
   */
  public int getAlpha() {
    // The right shift keeps the sign, so without the mask an alpha of 0xFF would read as -1.
    return ((_value  >> 24) & 0xFF);
  }
  
  /**
   * Retrieve the red content of the color.
   * @return red content of the color.
   */
  public int GetRed() {
    return ((_value  >> 16) & 0xFF);
  }
  
  /**
   * Retrieve the green of the color.
   * @return green content of the color.
   */
  public int GetGreen() {
    return ((_value  >> 8) & 0xFF);
  }

  /**
   * Retrieve the blue of the color.
   * @return blue content of the color.
   */
  public int GetBlue() {
    return (_value & 0xFF);
  }
  
  /**
   * Retrieve the absolute integer value of the color.
   * @return value of the color.
   */
  public int getValue() {
    return _value;
  }

  /**
   * Retrieve the hash code of the color.
   * @return hash code of the color.
   */
  public int hashCode() {
    // The hash is taken from the decimal text of _value. Equal values give equal hashes, which
    // matches equals.
    return ("" + _value).hashCode();
  }
  
  /**
   * Check the equality of the two colors.
   * @param aObj is other color to be checked.
   * @return true for equal, false for not.
   */
  public boolean equals(Object aObj) {
    if(aObj instanceof ColorInfo) {
      ColorInfo color = (ColorInfo) aObj;
      return ( _value == color.getValue() );
    }
    return false;
  }
}
