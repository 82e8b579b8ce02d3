/*
 * Registry of debug commands held in a lazily built singleton. initCommands creates the instance
 * and chains register calls in a fixed order. execute walks that list, runs the first handler
 * whose name matches, and returns whether any did. Several handlers toggle a RuntimeConfig flag
 * and show a toast. kk-channel is the one prefix-matched command and gets the raw text as its
 * argument.
 */
package com.galmeto.kk.main.debug;

import android.Manifest;

import com.galmeto.kk.MeshowApp;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.permission.PermissionBuilder;
import com.galmeto.kkcommon.util.permission.PermissionListener;
import com.galmeto.statistics.StatManager;

import java.util.ArrayList;
import java.util.List;
import com.galmeto.kkcommon.AppEnvironment;

public class DebugCommands {
    List<DebugCommand> commands = new ArrayList<>();
    static DebugCommands instance;

    /**
     * The list is built on the first call only, and later calls return the same instance.
     */
    public static DebugCommands getInstance() {
        if (instance == null) {
            initCommands();
        }
        return instance;
    }

    private static void initCommands() {
        instance = new DebugCommands();
        // The beta, sandbox and debug toggles flip the RuntimeConfig flag, copy it into
        // CommonSetting, then call RuntimeConfig.save before the toast.
        instance.register(new DebugCommand("kk-beta", (cmd) -> {
            RuntimeConfig.betaMode = !RuntimeConfig.betaMode;
            CommonSetting.getInstance().setBetaStatus(RuntimeConfig.betaMode);
            RuntimeConfig.save();
            CommonUtil.showToast("Beta Mode = " + RuntimeConfig.betaMode);
        })).register(new DebugCommand("kk-sandbox", (cmd) -> {
            RuntimeConfig.sandboxMode = !RuntimeConfig.sandboxMode;
            CommonSetting.getInstance().setSandboxStatus(RuntimeConfig.sandboxMode);
            RuntimeConfig.save();
            CommonUtil.showToast("SandBox Mode = " + RuntimeConfig.sandboxMode);
        })).register(new DebugCommand("kk-debug", (cmd) -> {
            RuntimeConfig.debugMode = !RuntimeConfig.debugMode;
            CommonSetting.getInstance().setDebugStatus(RuntimeConfig.debugMode);
            RuntimeConfig.save();
            CommonUtil.showToast("Debug Mode = " + RuntimeConfig.debugMode);
        })).register(new DebugCommand("kk-cdn", (cmd) -> {
            RuntimeConfig.cdnMode = !RuntimeConfig.cdnMode;
            CommonUtil.showToast("CDN Mode = " + RuntimeConfig.cdnMode);
        })).register(new DebugCommand("kk-showlog", (cmd) -> {
            RuntimeConfig.showLog = !RuntimeConfig.showLog;
            RuntimeConfig.save();
            CommonUtil.showToast("Show log = " + RuntimeConfig.showLog);
        })).register(new DebugCommand("kk-360p", (cmd) -> {
        })).register(new DebugCommand("kk-480p", (cmd) -> {
        })).register(new DebugCommand("kk-540p", (cmd) -> {
        })).register(new DebugCommand("-model", (cmd) -> {
            CommonUtil.showLongToast(AppEnvironment.getSystemProperty("ro.product.model"));
        })).register(new DebugCommand("kk-channel", (cmd) -> {
            if (cmd == null)
                return;
            // cmd[0] is the whole input text. For example, kk-channel=abc splits to [kk-channel,
            // abc] and stores abc. kk-channel or kk-channel= splits to one element, since split
            // drops trailing empty strings, and the stored key is deleted.
            String[] arr = cmd[0].split("=");
            if (arr.length > 1) {
                ConfigMap.getInstance().putValue("kk-channel", arr[1]);
                CommonUtil.showLongToast("channel=" + arr[1]);
            } else {
                ConfigMap.getInstance().deleteKey("kk-channel");
                CommonUtil.showLongToast("channel set cancel");
            }
         }, true)
        ).register(new DebugCommand("kk-statistic", (cmd) -> {
            // The top activity arrives through a callback and may be null, in which case nothing
            // happens. The stat log window is enabled only once the overlay permission is granted.
            MeshowApp.getInstance().getTopActivity(activity -> {
                if (activity != null) {
                    PermissionBuilder.with(activity).setOptions(true, false)
                            .addPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                            .request(new PermissionListener() {
                                @Override
                                public void onGranted(List<String> list, boolean areAllRequestPermissionGranted) {
                                    StatManager.getInstance().setLogWindow(true);
                                }

                                @Override
                                public void onDenied(List<String> list, boolean isForever) {
                                }
                            });
                }
            });
        }));

    }

    /**
     * Returns this so that initCommands can chain registrations.
     */
    private DebugCommands register(DebugCommand command) {
        commands.add(command);
        return this;
    }

    /**
     * command must be non-null, because reaching the prefix entry calls command.startsWith.
     * Entries are checked in registration order and the loop stops at the first hit.
     */
    public boolean execute(String command) {
        boolean result = false;
        for (int i = 0; i < commands.size(); i++) {
            DebugCommand debugCommand = commands.get(i);
            // Prefix entries match case-sensitively and receive the full text, so kk-channel=x
            // matches kk-channel.
            if (debugCommand.prefixMatch) {
                if (command.startsWith(debugCommand.name)) {
                    debugCommand.handler.onCommand(command);
                    result = true;
                    break;
                }
            } else if (debugCommand.name.equalsIgnoreCase(command)) {
                debugCommand.handler.onCommand();
                result = true;
                break;
            }
        }
        return result;
    }
}
