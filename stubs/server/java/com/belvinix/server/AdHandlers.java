/*
 * Part of the backend stand-in (see Backend.java): the rewarded ads' requests. The ad config is
 * one for all users: ads on, with every mediation network the client knows. A reward adds its
 * coins to the user's balance, the one store.getWallet answers.
 */
package com.belvinix.server;

import com.belvinix.protocol.dto.UserWallet;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.User;

import java.util.Arrays;

public class AdHandlers {

    /** GetAdConfig has no body; the reply is the ad config (protocol.dto.UserWallet). */
    static byte[] getAdConfig() {
        UserWallet config = new UserWallet.UserWalletFull();
        config.setEnabled(true);
        config.setTags(Arrays.asList("facebook", "adcolony", "applovin", "tapjoy", "vungle", "mytarget"));
        return Backend.bytes(config);
    }

    /** Read in RewardCoins' order: the coins. */
    static byte[] rewardCoins(Backend backend, String token, int amount) {
        User user = backend.sessions.get(token);
        if (user == null) {
            return Backend.error(401, "AUTH_KEY_UNREGISTERED");
        }
        backend.coins.merge(user.id, amount, Integer::sum);
        return Backend.bytes(new OkResult());
    }

    /** For tests: the user's coins. */
    public static int coins(int userId) {
        synchronized (Backend.running) {
            return Backend.running.coins.getOrDefault(userId, 0);
        }
    }
}
