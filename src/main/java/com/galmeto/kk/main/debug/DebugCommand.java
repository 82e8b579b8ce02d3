/*
 * Pairs a debug command name with its handler and a flag that chooses prefix or exact matching in
 * DebugCommands.execute.
 */
package com.galmeto.kk.main.debug;

public class DebugCommand {
    public String name; //命令名称
    CommandHandler handler; //命令处理
    boolean prefixMatch = false; //是否进行前缀匹配

    public DebugCommand(String name, CommandHandler handler) {
        this.name = name;
        this.handler = handler;
    }

    public DebugCommand(String name, CommandHandler handler, Boolean prefixMatch) {
        this.name = name;
        this.handler = handler;
        // A null Boolean here throws NullPointerException when it is unboxed into the primitive
        // field.
        this.prefixMatch = prefixMatch;
    }

    public interface CommandHandler {
        void onCommand(String... cmd);
    }
}
