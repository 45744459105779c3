/*
 * Starts the push service and a sync manager as a boot task. init looks up the push service and,
 * if it is present, logs the process name. It then builds and initializes the sync manager on the
 * calling thread through initSync. Next it hands an executor a job that starts push and, if a sync
 * manager was created, starts sync afterwards. initSync fills the sync config from PushSyncParams
 * and the sandbox switch, and returns null if any step throws. dependOns makes this task wait on
 * Task.
 */
package com.bytedance.ttgame.module.push;

import com.bytedance.ttgame.gsdksync.GsdkSyncManager;
import com.bytedance.ttgame.library.boot_manager.BootTask;
import com.bytedance.ttgame.library.boot_manager.SubModuleContext;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.rocketapi.RocketCn;
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import gsdk.impl.push.DEFAULT.PushSyncParams;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 初始化sync
 */
public class PushBootTaskStart extends BootTask {
    /**
     * Each method first calls PatchProxy with this field. A non-null result makes the method
     * return early, or return that result, without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public PushBootTaskStart(SubModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public void init() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "24c44cdb9f5285db0b33559691154f9c") != null) {
            return;
        }
        // The registered IPushService must be a PushService, because this cast sits outside any
        // try block.
        final PushService pushService = (PushService) ModuleManager.INSTANCE.getService(IPushService.class);

        if (null != pushService) {
            PushService.Companion
                    .getLogger()
                    .v("gsdk_push_service", ProcessUtils.getProcessName(moduleContext.appContext)
                            + " startPush ");
            // Sync is initialized on the boot thread. A failure here only yields null, and the
            // background job still starts push.
            final GsdkSyncManager sync = initSync();
            IMainInternalService mainInternalService = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            // If the main internal service or its executor is missing, no job is scheduled. Push
            // is then not started, and the sync manager built above is never started.
            if(mainInternalService != null){
                ExecutorService executorService = mainInternalService.getExecutor(1);
                if(executorService != null){
                    executorService.execute(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "f862953836a11c49cfa0bde8b1de587e") != null) {
                                return;
                            }

                            // Push starts before sync. If startPush throws, sync.start is skipped
                            // and only a warning is logged.
                            try {
                                pushService.startPush(moduleContext.appContext);
                                // sync is null when initSync caught a failure.
                                if (null != sync) {
                                    sync.start();
                                }
                            } catch (Throwable throwable) {
                                PushService.Companion.getLogger()
                                        .w("gsdk_push_service", "PushBootTaskStart start Sync & push "
                                                + throwable.getLocalizedMessage());
                            }
                        }
                    });
                }
            }

        } else {
            PushService.Companion
                    .getLogger()
                    .v("gsdk_push_service", "can not find push service");
        }

    }


    private GsdkSyncManager initSync() {

        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "a40499f7b5654dabbfea6f2dc8761cdf");
        if (proxyResult != null) {
            return (GsdkSyncManager) proxyResult.result;
        }
        try {
            // The instance comes from getInstance, so repeated boots configure and return that
            // same manager.
            GsdkSyncManager gsdkSyncManager = GsdkSyncManager.getInstance(moduleContext.appContext);
            GsdkSyncManager.SyncConfig syncInitConfig = new GsdkSyncManager.SyncConfig();
            syncInitConfig.setAppId(PushSyncParams.INSTANCE.getAppId());
            syncInitConfig.setDeviceId(PushSyncParams.INSTANCE.getDeviceId());
            syncInitConfig.setInstallId(PushSyncParams.INSTANCE.getInstallId());
            syncInitConfig.setChannel(PushSyncParams.INSTANCE.getChannel());
            // Unlike the other fields, the environment follows the SDK's sandbox switch.
            syncInitConfig.setEnvironment(RocketCn.getInstance().isSandboxEnable(moduleContext.appContext)
                    ? GsdkSyncManager.Environment.SANDBOX_CN : GsdkSyncManager.Environment.PRODUCTION_CN);
            syncInitConfig.setHost(PushSyncParams.INSTANCE.getHost());

            // init must run before start, which the executor job calls later.
            gsdkSyncManager.init(syncInitConfig);
            return gsdkSyncManager;
        } catch (Throwable t) {
            PushService.Companion
                    .getLogger()
                    .w("gsdk_push_service", "PushBootTaskStart initSync" + t.getLocalizedMessage());
        }
        return null;
    }

    @Override
    protected List<String> dependOns() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "70f2437ec4f9924469f34b8049032ead");
        if (proxyResult != null) {
            return (List) proxyResult.result;
        }
        // The only dependency is the name of Task, so this task waits for that one task alone.
        return Collections.singletonList(Task.class.getName());
    }

    @Override
    public int runOn() {
        return 0;
    }

    @Override
    protected int triggerOn() {
        return 20;
    }
}
