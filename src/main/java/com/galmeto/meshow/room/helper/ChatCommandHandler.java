/*
 * Interprets commands typed into chat. handleRedPacketCommand switches the red-packet popup
 * through a ConfigMap setting and replays the last command for "-rp". handleGameCommand answers
 * dice, arithmetic and 24-puzzle commands with result text, returning null for other input. The
 * only state is the last command remembered for "-rp" and a clock-seeded Random shared by the game
 * commands.
 */
package com.galmeto.meshow.room.helper;

import android.text.TextUtils;

import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

import java.util.Random;

public class ChatCommandHandler
{
    /**
     * Shared by every game command; seeded from the clock when the class loads.
     */
    static Random random = new Random(System.currentTimeMillis());

    /**
     * Last command passed to handleRedPacketCommand other than a repeated "-rp"; empty until the
     * first call.
     */
    static String savedRedPacket="";
    /**
     * 开启红包 关闭红包
     * @return 已处理时返回null，否则返回需要继续发送的字符串.
     */
    public static String handleRedPacketCommand(String commandStr) {
        if ("关闭红包".equals(commandStr)){
            // Stores the current time in milliseconds under close_red_package; the open commands
            // below store "0" under the same key instead.
            ConfigMap.getInstance().putValue("close_red_package",
                    System.currentTimeMillis()+"");
            CommonUtil.showToast("12小时内不弹红包");
            return null;
        }
        if ("开启红包".equals(commandStr) || "打开红包".equals(commandStr)) {
            ConfigMap.getInstance().putValue("close_red_package", "0");
            CommonUtil.showToast("红包功能开启");
            return null;
        }

        // Example: after "hello", a lone "-rp" returns "hello" and leaves it saved. With nothing
        // saved yet, "-rp" itself is saved and sent, so later "-rp" commands return "-rp".
        if ("-rp".equals(commandStr)){
            if (TextUtils.isEmpty(savedRedPacket))
            {
                savedRedPacket=commandStr;//-rp
            }
            else
            {
                // 单独的"-rp"改为发送上次保存的命令
                return savedRedPacket;
            }
        } else {
            savedRedPacket=commandStr;
        }
        return commandStr;
    }

    /**
     * 掷骰子 口算练习
     * @return 命令的结果文本，不是这些命令时返回null.
     */
    public static String handleGameCommand(String command) {
        String result = null;
        if ("-roll".equalsIgnoreCase(command)) {
            // nextInt(100) gives a number from 0 to 99.
            int number = random.nextInt(100);
            result = ResourceUtil.getFormattedString(R.string.kk_roll_number, number);
        } else if (ExpressionCalculator.isExpression(command)) {
            // Any evaluation exception is swallowed, leaving result null as if the command were
            // unknown.
            try {
                result = ResourceUtil.getStringRes(R.string.kk_calculate_result) + ExpressionCalculator.evaluate(command);
            } catch (Exception e) {
            }

        } else if ("出题算24".equals(command)||"出题24".equals(command)) {
            // Each of the four numbers is from 1 to 10.
            int numberA = random.nextInt(10) + 1;
            int numberB = random.nextInt(10) + 1;
            int numberC = random.nextInt(10) + 1;
            int numberD = random.nextInt(10) + 1;
            result = ResourceUtil.getStringRes(R.string.kk_calculate_24_question) + numberA + "，" + numberB + "，" + numberC + "，" + numberD;
        } else if ("-qa".equals(command)){
        }
        return result;
    }
}
