/*
 * Device-independent key values that input controls compare against. Each key is a shared constant
 * holding an integer code. equals and hashCode use only that code, so instances work as map or set
 * keys. resolveAndroidKeyCode turns an Android KeyEvent key code into one of these constants, with
 * KEY_UNKNOWN for anything not mapped.
 */
package com.zalteno.lcdui;

import android.view.KeyEvent;

/**
 * 键盘输入值类，用于表示键盘输入的值
 * 
 * <p>
 * 与机型无关的键码，在实现输入控件时只应当使用这些键码来进行键盘操作。
 * </p>
 * 
 */
public class KeyCode
{
    /** 未知的键码 */
    public static final KeyCode KEY_UNKNOWN = new KeyCode(-1);

    /** 星号 *.<br> */
    public static final KeyCode KEY_STAR = new KeyCode(0);

    /** 井号 #.<br> */
    public static final KeyCode KEY_POUND = new KeyCode(1);

    /** 确认.<br> */
    public static final KeyCode KEY_ENTER = new KeyCode(2);

    /** 数字0.<br> */
    public static final KeyCode KEY_NUM0 = new KeyCode(3);

    /** 数字1.<br> */
    public static final KeyCode KEY_NUM1 = new KeyCode(4);

    /** 数字2.<br> */
    public static final KeyCode KEY_NUM2 = new KeyCode(5);

    /** 数字3.<br> */
    public static final KeyCode KEY_NUM3 = new KeyCode(6);

    /** 数字4.<br> */
    public static final KeyCode KEY_NUM4 = new KeyCode(7);

    /** 数字5.<br> */
    public static final KeyCode KEY_NUM5 = new KeyCode(8);

    /** 数字6.<br> */
    public static final KeyCode KEY_NUM6 = new KeyCode(9);

    /** 数字7.<br> */
    public static final KeyCode KEY_NUM7 = new KeyCode(10);

    /** 数字8.<br> */
    public static final KeyCode KEY_NUM8 = new KeyCode(11);

    /** 数字9.<br> */
    public static final KeyCode KEY_NUM9 = new KeyCode(12);

    /** 上箭头键.<br> */
    public static final KeyCode KEY_UP = new KeyCode(13);

    /** 下箭头键.<br> */
    public static final KeyCode KEY_DOWN = new KeyCode(14);

    /** 左箭头键.<br> */
    public static final KeyCode KEY_LEFT = new KeyCode(15);

    /** 右箭头键.<br> */
    public static final KeyCode KEY_RIGHT = new KeyCode(16);

    /** 左软键.<br> */
    public static final KeyCode KEY_LEFT_SOFT = new KeyCode(17);

    /** 右软键.<br> */
    public static final KeyCode KEY_RIGHT_SOFT = new KeyCode(18);

    /** 呼叫键.<br> */
    public static final KeyCode KEY_CALL = new KeyCode(19);

    /** 摄影键.<br> */
    public static final KeyCode KEY_CAMERA = new KeyCode(20);

    /** 取消键.<br> */
    public static final KeyCode KEY_CLEAR = new KeyCode(21);

    /** 菜单键.<br> */
    public static final KeyCode KEY_MENU = new KeyCode(22);

    /** 后退键.<br> */
    public static final KeyCode KEY_BACK = new KeyCode(23);

    /**
     * The code identifies the key; equality and hashing depend on nothing else, so two instances
     * with the same code count as the same key.
     */
    private int _code = -1;

    /** 通过构造函数设置Key Code */
    protected KeyCode(int code)
    {
        // The constructor is protected, so only this class, its package or subclasses can create
        // codes beyond the listed constants.
        _code = code;
    }

    /** 取得Key Code */
    protected int getCode()
    {
        return _code;
    }

    /** 重载equals比较 */
    public boolean equals(Object obj)
    {
        // Anything that is not a KeyCode, including null, is unequal; otherwise only the integer
        // codes are compared.
        if (!(obj instanceof KeyCode))
        {
            return false;
        }

        KeyCode key_code = (KeyCode) obj;
        return (key_code.getCode() == getCode());
    }

    /** 重载hashCode，与equals保持一致 */
    public int hashCode()
    {
        // Returning the code itself keeps hashCode consistent with equals: equal codes give equal
        // hashes.
        return getCode();
    }

	/**
	 * 该方法用于根据Android Platform的Virtual KeyCode(AKEYCODE_*)对本框架所
	 * 定义的KeyCode进行转换。
	 * @param keyCode Android的原始Virtual Key Code
	 * @return 本框架定义的KeyCode
	 */
	public static final KeyCode resolveAndroidKeyCode(int keyCode)
	{
		// Each Android code is checked in order and the first match returns its shared constant,
		// so callers may also compare results by reference. For example, KeyEvent.KEYCODE_DPAD_UP
		// gives KEY_UP and KeyEvent.KEYCODE_SOFT_LEFT gives KEY_LEFT_SOFT. A code not listed, such
		// as KeyEvent.KEYCODE_DEL, falls through to KEY_UNKNOWN. Adding a key needs both a new
		// constant and a new branch before the final KEY_UNKNOWN.
		return ((keyCode == KeyEvent.KEYCODE_STAR) ? KEY_STAR : ((keyCode == KeyEvent.KEYCODE_POUND) ? KEY_POUND
		        : ((keyCode == KeyEvent.KEYCODE_ENTER) ? KEY_ENTER : ((keyCode == KeyEvent.KEYCODE_0) ? KEY_NUM0
		                : ((keyCode == KeyEvent.KEYCODE_1) ? KEY_NUM1
		                        : ((keyCode == KeyEvent.KEYCODE_2) ? KEY_NUM2
		                                : ((keyCode == KeyEvent.KEYCODE_3) ? KEY_NUM3
		                                        : ((keyCode == KeyEvent.KEYCODE_4) ? KEY_NUM4
		                                                : ((keyCode == KeyEvent.KEYCODE_5) ? KEY_NUM5
		                                                        : ((keyCode == KeyEvent.KEYCODE_6) ? KEY_NUM6
		                                                                : ((keyCode == KeyEvent.KEYCODE_7) ? KEY_NUM7
		                                                                        : ((keyCode == KeyEvent.KEYCODE_8) ? KEY_NUM8
		                                                                                : ((keyCode == KeyEvent.KEYCODE_9) ? KEY_NUM9
		                                                                                        : ((keyCode == KeyEvent.KEYCODE_DPAD_UP) ? KEY_UP
		                                                                                                : ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ? KEY_DOWN
		                                                                                                        : ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) ? KEY_LEFT
		                                                                                                                : ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ? KEY_RIGHT
		                                                                                                                        : ((keyCode == KeyEvent.KEYCODE_SOFT_LEFT) ? KEY_LEFT_SOFT
		                                                                                                                                : ((keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) ? KEY_RIGHT_SOFT
		                                                                                                                                        : ((keyCode == KeyEvent.KEYCODE_CALL) ? KEY_CALL
		                                                                                                                                                : ((keyCode == KeyEvent.KEYCODE_CAMERA) ? KEY_CAMERA
		                                                                                                                                                        : ((keyCode == KeyEvent.KEYCODE_CLEAR) ? KEY_CLEAR
		                                                                                                                                                                : ((keyCode == KeyEvent.KEYCODE_MENU) ? KEY_MENU
		                                                                                                                                                                        : ((keyCode == KeyEvent.KEYCODE_BACK) ? KEY_BACK
		                                                                                                                                                                                : KEY_UNKNOWN))))))))))))))))))))))));
	}
}
