package com.lemon.faceu.common.io;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextLengthUtils {
    final static int maxTextSize = 62;
    final static int minTextSize = 36;
    
    public static TextWatcher limitInputLength(final EditText editText, final int limitLength) {
        TextWatcher textWatcher = new TextWatcher() {
            String result;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                int lenIndex = 0;
                char lenOfChinese = '\u0002';
                for (int index = 0; index < s.length(); ++index) {
                    if (s.substring(index, index + 1).matches("[\\u4E00-\\u9FA5]+")) {
                        lenIndex += lenOfChinese;
                    } else {
                        ++lenIndex;
                    }
                }

                if (lenIndex > limitLength) {
                    result = "";
                    lenIndex = 0;

                    for (int count = lenIndex; lenIndex < s.length(); ++lenIndex) {
                        String character = s.substring(lenIndex, lenIndex + 1);
                        if (character.matches("[\\u4E00-\\u9FA5]+")) {
                            count += lenOfChinese;
                        } else {
                            ++count;
                        }

                        if (count <= limitLength) {
                            result = result + character;
                        }
                    }

                    editText.setText(result);
                    editText.setSelection(result.length());
                }

            }
        };
        return textWatcher;
    }

    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int lineHeight = (int)(fm.bottom - fm.top) + 1;
        Rect bounds = new Rect();
        paint.getTextBounds("0", 0, 1, bounds);
        int digitHeight = bounds.height();
        return (lineHeight - digitHeight) / 2 + digitHeight;
    }

    public static int getTextWidth(Paint paint, String text) {
        int len;
        int length;
        if (text != null && (length = text.length()) > 0) {
            int textWidth = 0;
            float[] widths = new float[length];
            paint.getTextWidths(text, widths);

            for (len = 0; len < length; ++len) {
                textWidth += (int) Math.ceil(widths[len]);
            }

            return textWidth;
        } else {
            return 0;
        }
    }


    /**
     * 计算文本长度，汉字按 2 计，其余字符按 1 计
     */
    public static int getCharCount(String str) {
        int counter = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.substring(i, i + 1).matches("[\\u4E00-\\u9FA5]+")) {
                counter += 2;
            } else {
                counter++;
            }
        }
        return counter;
    }

    public static int findSplitIndex(String text) {
        int textSplitIndex = 0;

        for (int index = 9; index < text.length(); ++index) {
            if (getCharCount(text.substring(0, index)) >= 18) {
                return index;
            }
            textSplitIndex = index;
        }

        return textSplitIndex;
    }

    public static int getTextSizeForLength(String text){
        int textSize = 0;
        int textCharCount = TextLengthUtils.getCharCount(text);
        if (textCharCount <= 10) {
            textSize = MiscUtil.dpToPxApp(maxTextSize);
        } else if (textCharCount > 10){
            textSize = maxTextSize - (textCharCount - 10)*4;
            textSize = textSize < minTextSize ? minTextSize : textSize;
            textSize = MiscUtil.dpToPxApp(textSize);
        } else {
            textSize = MiscUtil.dpToPxApp(maxTextSize);
        }

        return textSize;
    }
}
