/*
 * Results a key handler returns: unknown, consumed, or not consumed and left for further handling.
 */
package com.zalteno.lcdui;

public class KeyResult
{
    /** 键盘事件处理结果：未知 */
    public static final KeyResult KEY_RESULT_UNKNOWN = new KeyResult(0);

    /** 键盘事件处理结果：事件已经被处理设备请勿继续处理 */
    public static final KeyResult KEY_RESULT_CONSUMED = new KeyResult(1);

    /** 键盘事件处理结果：事件未被处理设备应当继续处理 */
    public static final KeyResult KEY_RESULT_NOT_CONSUMED = new KeyResult(2);

    private int _result = -1;

    /** 通过构造函数设置KeyResult */
    private KeyResult(int result)
    {
        // The constructor is private, so only the three listed results can be created.
        _result = result;
    }

    /** 返回KeyResult */
    protected int getResult()
    {
        return _result;
    }

    /** 重载equals比较 */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof KeyResult))
        {
            return false;
        }

        KeyResult key_result = (KeyResult) obj;
        // Results compare by their number.
        return (key_result.getResult() == getResult());
    }
}
