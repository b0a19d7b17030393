/*
 * Adds identifying and signing headers to every OkHttp request that passes through it. Each
 * request gets a fixed product name, a fresh random seed, the client version, the app's unique
 * identifier, the platform and the model. It also gets the CryptoService HMAC of that same seed.
 */
package com.torlaro.player.remote;

import com.torlaro.player.ManagerApp;
import com.torlaro.player.security.CryptoService;
import com.torlaro.player.security.DeviceInformation;

import java.io.IOException;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorHeaders implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		// The seed is made once per request and used for both the Seed and the Secret headers, so
		// the two always belong together.
		String seedRandom = this.generateRandomNumber();
		Request newRequest = chain.request().newBuilder()
				.header("Torlaro-Product", "torlaro_player_v1")
				.header("Torlaro-Seed", seedRandom)
				.header("Torlaro-Client-Version", DeviceInformation.getDeviceInfo().getAudit().getApkVersion() + '/' + ManagerApp.getInstance().getWebVersion())
				.header("Torlaro-Uid", ManagerApp.getInstance().getUniqueIdentifier())
				.header("Torlaro-Platform", DeviceInformation.getDeviceInfo().getPlatform())
				.header("Torlaro-Model", DeviceInformation.getDeviceInfo().getModel())
				.header("Torlaro-Secret", CryptoService.hmacTorlaro(seedRandom))
				.build();

		return chain.proceed(newRequest);
	}

	/**
	 * Builds ten characters, each a decimal digit from 0 to 9, so leading zeros are kept, for
	 * example "0374918265". The result is a string, never parsed as a number.
	 */
	private String generateRandomNumber() {
		Random random = new Random();
		String numberSeed = "";
		for (int index = 0; index < 10; index++) {
			numberSeed += random.nextInt(10);
		}
		return numberSeed;
	}
}
