// Stand-in of the account server https://account.example/commonAccount (checkAccount, getRandCode, checkRandCode, sendMessage, checkMessage).
package com.gardebex.bfc.server;

import com.gardebex.bfc.module.account.serverentity.BaseResultInfo;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1 with the JVM's default SSL context (its key from javax.net.ssl.keyStore).
 * Keeps the taken user names, the captcha code of each codeKey and the SMS code sent to each
 * phone; a checked code is used up. Answers are BaseResultInfo JSON, 101002 for success.
 */
public class AccountServer implements HttpHandler {
	private static final int SUCCESS = 101002;
	private static final int NAME_ALREADY_EXIST = 100004;
	private static final int ILLEGAL_ARGUMENT = 101003;
	private static final int CAPTCHA_ERROR = 101006;
	/** Segments a-g (bits 0-6) lit for each digit. */
	private static final int[] DIGIT_SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private final Set<String> mTakenNames = new HashSet<String>();
	private final Map<String, String> mCaptchaCodes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mSmsCodes = new ConcurrentHashMap<String, String>();
	private final Random mRandom = new SecureRandom();
	private HttpsServer mServer;

	public AccountServer(String... takenNames) {
		mTakenNames.addAll(Arrays.asList(takenNames));
	}

	public void start(int port) throws Exception {
		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		mServer.createContext("/commonAccount/", this);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The code the captcha picture of codeKey shows, as the user reads it. */
	public String captchaCode(String codeKey) {
		return mCaptchaCodes.get(codeKey);
	}

	/** The last SMS code sent to the phone, as its owner reads it. */
	public String smsCode(String telephone) {
		return mSmsCodes.get(telephone);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		int code;
		if ("getRandCode".equals(action)) {
			String codeKey = UUID.randomUUID().toString();
			String captcha = randomDigits(4);
			mCaptchaCodes.put(codeKey, captcha);
			exchange.getResponseHeaders().add("codeKey", codeKey);
			reply(exchange, "image/png", picture(captcha, size(form.get("width"), 80), size(form.get("height"), 30)));
			return;
		} else if ("checkAccount".equals(action)) {
			String name = form.get("userName");
			code = isEmpty(name) ? ILLEGAL_ARGUMENT : mTakenNames.contains(name) ? NAME_ALREADY_EXIST : SUCCESS;
		} else if ("checkRandCode".equals(action)) {
			code = check(mCaptchaCodes, form.get("codeKey"), form.get("pictureCode"));
		} else if ("sendMessage".equals(action)) {
			String telephone = form.get("telephone");
			if (isEmpty(telephone)) {
				code = ILLEGAL_ARGUMENT;
			} else {
				mSmsCodes.put(telephone, randomDigits(6));
				System.out.println("AccountServer: SMS to " + telephone + ": " + mSmsCodes.get(telephone));
				code = SUCCESS;
			}
		} else if ("checkMessage".equals(action)) {
			code = check(mSmsCodes, form.get("telephone"), form.get("telephoneCode"));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String json = new Gson().toJson(new BaseResultInfo(code, code == SUCCESS ? "成功" : "失败"));
		reply(exchange, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
	}

	/** A right code is used up; a wrong or unknown one is refused. */
	private static int check(Map<String, String> codes, String key, String code) {
		if (isEmpty(key) || isEmpty(code)) {
			return ILLEGAL_ARGUMENT;
		}
		if (!code.equals(codes.get(key))) {
			return CAPTCHA_ERROR;
		}
		codes.remove(key);
		return SUCCESS;
	}

	/** The clients send URL-encoded name=value pairs joined by "&". */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String randomDigits(int count) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < count; i++) {
			digits.append(mRandom.nextInt(10));
		}
		return digits.toString();
	}

	private static int size(String value, int fallback) {
		try {
			return Math.max(16, Math.min(Integer.parseInt(value), 1000));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A PNG of the digits drawn as seven-segment figures, black on white. */
	private static byte[] picture(String digits, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		int cell = width / digits.length();
		int t = Math.max(1, Math.min(cell, height) / 8);
		int w = cell - 2 * t;
		int h = height - 2 * t;
		for (int i = 0; i < digits.length(); i++) {
			int x = i * cell + t;
			int y = t;
			int[][] segments = { { x, y, w, t }, { x + w - t, y, t, h / 2 }, { x + w - t, y + h / 2, t, h - h / 2 },
					{ x, y + h - t, w, t }, { x, y + h / 2, t, h - h / 2 }, { x, y, t, h / 2 }, { x, y + (h - t) / 2, w, t } };
			int lit = DIGIT_SEGMENTS[digits.charAt(i) - '0'];
			for (int s = 0; s < segments.length; s++) {
				if ((lit >> s & 1) != 0) {
					g.fillRect(segments[s][0], segments[s][1], segments[s][2], segments[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
