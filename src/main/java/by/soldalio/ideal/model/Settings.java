/*
 * Holds login, token and GCM-related settings in memory and mirrors them to one private
 * SharedPreferences file. init must run first: it builds the instance, and restore fills every
 * persisted field from stored values or fixed defaults. Setters change only memory until save
 * writes all persisted fields in one commit. clear nulls the credentials and the token, then
 * saves. The last-update-check date skips the in-memory fields and is read and written directly.
 */
package by.soldalio.ideal.model;

import android.content.Context;
import android.content.SharedPreferences;

import ru.raldazo.accountbox.AccountManager;
import ru.raldazo.accountbox.model.Account;
import ru.raldazo.accountbox.model.Token;
import ru.raldazo.accountbox.model.User;

public class Settings {

  /**
   * Stays null until init is called, so getInstance returns null before that. Each call to init
   * replaces the instance and reloads the preferences.
   */
  private static Settings INSTANCE;
  public static boolean lol = true;
  private String login;
  private String password;
  private String agreement;
  private String news;
  private String gcm;
  private String token;
  /**
   * tokenCreated and tokenTtl are both in milliseconds, because getToken compares their sum with
   * System.currentTimeMillis.
   */
  private long tokenCreated = 0;
  private long tokenTtl = 0;
  private int version;
  /**
   * Neither save nor restore touches this flag, so it is lost when the instance is rebuilt.
   */
  private boolean gcmChanged = false;
  private boolean gcmEnabled = true;
  private boolean sensusEnabled = false;
  private Context appContext;

  private Settings(Context context) {
    this.appContext = context.getApplicationContext();
    restore(context);
  }

  public static void init(Context context) {
    INSTANCE = new Settings(context);
  }

  public static Settings getInstance() {
    return INSTANCE;
  }

  /**
   * gcmChanged is not written. commit writes synchronously before returning.
   */
  public void save(Context context) {
    SharedPreferences pref = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = pref.edit();
    ed.putString(Param.PARAMETER_LOGIN, this.login);
    ed.putString(Param.PARAMETER_PASSWORD, this.password);
    ed.putString(Param.PARAMETER_AGREEMENT, this.agreement);
    ed.putString(Param.PARAMETER_NEWS, this.news);
    ed.putString(Param.PARAMETER_GCM, this.gcm);
    ed.putString(Param.PARAMETER_TOKEN, this.token);
    ed.putLong(Param.PARAMETER_TOKEN_CREATED, this.tokenCreated);
    ed.putLong(Param.PARAMETER_TOKEN_TTL, this.tokenTtl);
    ed.putBoolean(Param.PARAMETER_GCM_ENABLED, this.gcmEnabled);
    ed.putInt(Param.PARAMETER_VERSION, this.version);
    ed.putBoolean(Param.PARAMETER_SENSUS_ENABLED, this.sensusEnabled);
    ed.commit();
  }

  /**
   * news, version and gcmEnabled keep their values; only the listed fields are reset before save
   * persists them.
   */
  public void clear(Context context) {
    setLogin(null);
    setPassword(null);
    setGcm(null);
    setAgreement(null);
    setToken(null, 0, 0);
    setSensusEnabled(false);
    save(context);
  }

  /**
   * Returns 0 when no check date was ever stored.
   */
  public long getLastUpdateCheckDate(Context context) {
    SharedPreferences pref = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);
    return pref.getLong(Param.PARAMETER_LAST_UPDATE_CHECK, 0);
  }

  public void setLastUpdateCheckDate(Context context, long date) {
    SharedPreferences pref = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);
    pref.edit().putLong(Param.PARAMETER_LAST_UPDATE_CHECK, date).commit();
  }

  /**
   * Defaults used when a key is absent: null for strings, 0 for numbers, true for gcmEnabled and
   * false for sensusEnabled.
   */
  public void restore(Context context) {
    SharedPreferences pref = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);
    this.login = pref.getString(Param.PARAMETER_LOGIN, null);
    this.password = pref.getString(Param.PARAMETER_PASSWORD, null);
    this.agreement = pref.getString(Param.PARAMETER_AGREEMENT, null);
    this.news = pref.getString(Param.PARAMETER_NEWS, null);
    this.gcm = pref.getString(Param.PARAMETER_GCM, null);
    this.version = pref.getInt(Param.PARAMETER_VERSION, 0);
    this.token = pref.getString(Param.PARAMETER_TOKEN, null);
    this.tokenCreated = pref.getLong(Param.PARAMETER_TOKEN_CREATED, 0);
    this.tokenTtl = pref.getLong(Param.PARAMETER_TOKEN_TTL, 0);
    this.gcmEnabled = pref.getBoolean(Param.PARAMETER_GCM_ENABLED, true);
    this.sensusEnabled = pref.getBoolean(Param.PARAMETER_SENSUS_ENABLED, false);
  }

  public boolean isGcmEnabled() {
    return gcmEnabled;
  }

  public void setGcmEnabled(boolean gcmEnabled) {
    this.gcmEnabled = gcmEnabled;
  }

  public synchronized String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getAgreement() {
    return agreement;
  }

  public void setAgreement(String agreement) {
    this.agreement = agreement;
  }

  public String getNews() {
    return news;
  }

  public void setNews(String news) {
    this.news = news;
  }

  public boolean isGcmChanged() {
    return gcmChanged;
  }

  public void setGcmChanged(boolean gcmChanged) {
    this.gcmChanged = gcmChanged;
  }

  public String getGcm() {
    return gcm;
  }

  public void setGcm(String gcm) {
    this.gcm = gcm;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public boolean isSensusEnabled() {
    return sensusEnabled;
  }

  public void setSensusEnabled(boolean sensusEnabled) {
    this.sensusEnabled = sensusEnabled;
  }

  public String getToken() {
    // The sum is the expiry instant. For example, created at 1,000,000 ms with a TTL of 60,000 ms,
    // the token is returned until 1,060,000 ms and null afterwards. After clear, created and TTL
    // are both 0, so null is returned.
    long createdDate = tokenCreated + tokenTtl;
    if (System.currentTimeMillis() > createdDate) {
      return null;
    }

    return token;
  }

  public void setToken(String token, long tokenCreated, long tokenTtl) {
    this.token = token;
    this.tokenCreated = tokenCreated;
    // The TTL argument is taken in seconds and stored in milliseconds: 60 becomes 60,000.
    this.tokenTtl = tokenTtl * 1000;
  }

  /**
   * Initializes AccountManager on first use, then passes the stored login and token to userLogin.
   * The raw token is passed even if getToken would report it as expired.
   */
  public void loginDroppy(Context context) {
    if (AccountManager.getInstance() == null)
      AccountManager.initialize(context);

    AccountManager.getInstance().userLogin(new Account(new User(login, null, null), new Token(token, tokenTtl, tokenCreated)));
  }

  public long getTokenCreated() {
    return tokenCreated;
  }

  public void setTokenCreated(long tokenCreated) {
    this.tokenCreated = tokenCreated;
  }

  public long getTokenTtl() {
    return tokenTtl;
  }

  /**
   * Unlike setToken, the value is stored as given, so the caller must supply milliseconds.
   */
  public void setTokenTtl(long tokenTtl) {
    this.tokenTtl = tokenTtl;
  }

  private static class Param {

    /**
     * Class.getName of a nested class includes the outer class, giving
     * "by.soldalio.ideal.model.Settings$Param_preference". Renaming or moving either class changes
     * the preferences file name.
     */
    public static final String PREF_NAME = Param.class.getName() + "_preference";
    public static final String PARAMETER_VERSION = "last_gcmed_version";
    public static final String PARAMETER_LOGIN = "login";
    public static final String PARAMETER_PASSWORD = "password";
    public static final String PARAMETER_AGREEMENT = "agreement";
    public static final String PARAMETER_NEWS = "news";
    public static final String PARAMETER_TOKEN_CREATED = "token_created";
    public static final String PARAMETER_TOKEN_TTL = "token_ttl";
    public static final String PARAMETER_GCM = "gcm";
    public static final String PARAMETER_TOKEN = "token";
    public static final String PARAMETER_GCM_ENABLED = "gcm_enabled";
    public static final String PARAMETER_LAST_UPDATE_CHECK = "last_update_check";
    public static final String PARAMETER_SENSUS_ENABLED = "sensus_enabled";
  }
}
