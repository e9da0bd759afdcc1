/*
 * The API stand-in's memory: accounts by mobile number, sign-in sessions and uploaded media.
 * A one-time PIN is printed to the log in place of an SMS and kept here for tests to read.
 */
package com.welravo.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

    public static class Account {
        public final long id;
        public final String mobileNumber;
        public String countryCode;
        public String password;
        public String deviceToken;
        /** The profile as the server answers it (screen_name, gender, date_of_birth_long, ...). */
        public final JsonObject profile = new JsonObject();
        String pin;

        Account(long id, String mobileNumber) {
            this.id = id;
            this.mobileNumber = mobileNumber;
        }
    }

    public static class Media {
        public final String contentType;
        public final byte[] data;

        Media(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new LinkedHashMap<>();
    private final Map<String, Media> media = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1001;

    public synchronized Account account(String mobileNumber) {
        return mobileNumber == null ? null : accounts.get(mobileNumber);
    }

    public synchronized Account accountById(long id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account createAccount(String mobileNumber) {
        return accounts.computeIfAbsent(mobileNumber, number -> new Account(nextId++, number));
    }

    /** A new one-time PIN for the account, "sent" by printing it. */
    public synchronized void sendPin(Account account) {
        account.pin = String.format("%04d", random.nextInt(10000));
        System.out.println("PIN for " + account.mobileNumber + ": " + account.pin);
    }

    /** The PIN last sent to the number and not used yet, null if none. */
    public synchronized String pin(String mobileNumber) {
        Account a = accounts.get(mobileNumber);
        return a == null ? null : a.pin;
    }

    /** True once for the PIN last sent: a used PIN is gone. */
    public synchronized boolean usePin(Account account, String pin) {
        if (account.pin == null || !account.pin.equals(pin)) {
            return false;
        }
        account.pin = null;
        return true;
    }

    public synchronized String openSession(Account account) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, account);
        return id;
    }

    public synchronized Account sessionAccount(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public synchronized void closeSession(String sessionId) {
        sessions.remove(sessionId);
    }

    public synchronized boolean hasSession(Account account) {
        return sessions.containsValue(account);
    }

    public synchronized String putMedia(String contentType, byte[] data) {
        String id = String.valueOf(media.size() + 1);
        media.put(id, new Media(contentType, data));
        return id;
    }

    public synchronized Media media(String id) {
        return media.get(id);
    }
}
