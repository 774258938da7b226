/*
 * Sets a device's temporary password and validity period on its stored record and writes the
 * record back. It relies on MMKVUtil for lookup, which is scoped to the current account, and for
 * saving.
 */
package com.ys7.saas.tools;

import com.ys7.saas.tools.socket.RemoteControlDeviceInfoLocal;
import com.ys7.saas.tools.socket.TemporaryPassword;

public class PwdUtil {



    /**
     * Returns false and stores nothing when no record exists for deviceSerial under the current
     * account. Otherwise it updates the existing temporary password, or attaches a new one, and
     * returns true.
     */
    public static boolean updateTemporaryPassword(String deviceSerial, String password, int period){

        RemoteControlDeviceInfoLocal deviceLocalInfo = MMKVUtil.getDeviceLocalInfo(deviceSerial);
        if (deviceLocalInfo != null) {
            TemporaryPassword temporaryPassword = deviceLocalInfo.getTemporaryPassword();
            if(temporaryPassword!= null){
                temporaryPassword.updatePwdAndPeriod(password,period);
            } else {
                // updatePwdAndPeriod starts the expiry from now for the period
                temporaryPassword = new TemporaryPassword(null, System.currentTimeMillis(), period);
                temporaryPassword.updatePwdAndPeriod(password, period);
                deviceLocalInfo.setTemporaryPassword(temporaryPassword);
            }
            // 读取到的是反序列化副本，需写回存储
            MMKVUtil.saveDeviceLocalInfo(deviceLocalInfo);
            return true;
        } else {
            return false;
        }

    }
}
