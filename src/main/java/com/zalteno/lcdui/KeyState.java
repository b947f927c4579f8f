/*
 * The three phases of a key event (pressed, released, repeated) as shared constants, compared by
 * number.
 */
package com.zalteno.lcdui;

public class KeyState
{
    /** 键盘的输入状态为按下 */
    public static final KeyState KEY_PRESSED = new KeyState(0);

    /** 键盘的输入状态为释放 */
    public static final KeyState KEY_RELEASED = new KeyState(1);

    /** 键盘的输入状态为重复 */
    public static final KeyState KEY_REPEATED = new KeyState(2);

    private int _state = 0;

    /** 通过构造函数设置KeyState */
    private KeyState(int state)
    {
        _state = state;
    }

    /** 返回KeyState */
    protected int getState()
    {
        return _state;
    }

    /** 重载equals比较 */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof KeyState))
        {
            return false;
        }

        KeyState key_state = (KeyState) obj;
        return (key_state.getState() == getState());
    }
}
