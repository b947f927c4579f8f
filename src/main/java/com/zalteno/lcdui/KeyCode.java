package com.zalteno.lcdui;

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
     * The constructor always overwrites this value. -1 is also the code of KEY_UNKNOWN.
     */
    private int _code = -1;

    /** 通过构造函数设置Key Code */
    protected KeyCode(int code)
    {
        // The constructor is protected, so subclasses can add codes. Instances are meant to be
        // compared with equals, which looks at the code rather than identity.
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
        // Any KeyCode, including a subclass instance, equals another with the same numeric code.
        // Null and other types give false.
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
		// Maps Android virtual key codes to the codes of this framework. Digit codes 7 through 16
		// map in order to KEY_NUM0 through KEY_NUM9. Any value not listed, including negatives,
		// gives KEY_UNKNOWN and never null.
		return ((keyCode == 17) ? KEY_STAR : ((keyCode == 18) ? KEY_POUND
		        : ((keyCode == 66) ? KEY_ENTER : ((keyCode == 7) ? KEY_NUM0
		                : ((keyCode == 8) ? KEY_NUM1
		                        : ((keyCode == 9) ? KEY_NUM2
		                                : ((keyCode == 10) ? KEY_NUM3
		                                        : ((keyCode == 11) ? KEY_NUM4
		                                                : ((keyCode == 12) ? KEY_NUM5
		                                                        : ((keyCode == 13) ? KEY_NUM6
		                                                                : ((keyCode == 14) ? KEY_NUM7
		                                                                        : ((keyCode == 15) ? KEY_NUM8
		                                                                                : ((keyCode == 16) ? KEY_NUM9
		                                                                                        : ((keyCode == 19) ? KEY_UP
		                                                                                                : ((keyCode == 20) ? KEY_DOWN
		                                                                                                        : ((keyCode == 21) ? KEY_LEFT
		                                                                                                                : ((keyCode == 22) ? KEY_RIGHT
		                                                                                                                        : ((keyCode == 1) ? KEY_LEFT_SOFT
		                                                                                                                                : ((keyCode == 2) ? KEY_RIGHT_SOFT
		                                                                                                                                        : ((keyCode == 5) ? KEY_CALL
		                                                                                                                                                : ((keyCode == 27) ? KEY_CAMERA
		                                                                                                                                                        : ((keyCode == 28) ? KEY_CLEAR
		                                                                                                                                                                : ((keyCode == 82) ? KEY_MENU
		                                                                                                                                                                        : ((keyCode == 4) ? KEY_BACK
		                                                                                                                                                                                : KEY_UNKNOWN))))))))))))))))))))))));
	}
}
