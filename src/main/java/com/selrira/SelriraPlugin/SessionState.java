/*
 * Holds the inputs and mode flags that plugin actions record and SDK events read, as an immutable
 * snapshot that is replaced on every change. Each private withX method copies all ten fields into
 * a new instance with one value swapped. The nested builder is a lazily created singleton that
 * swaps its snapshot under its own monitor. build returns the current snapshot rather than a copy;
 * because every field is final, a snapshot a caller holds never changes, and later setters do not
 * affect it.
 */
package com.selrira.SelriraPlugin;

public final class SessionState {

  /**
   * No builder method changes serverUrl, so it keeps the null that empty() gives it.
   */
  public final String userName, password, pin, newPin, confirmPin, tenantName, serverUrl;
  public final boolean rememberLogin, pinRequired, transactionConfirmed;

  /**
   * Parameters start with newPin, which differs from the field order; every withX call must keep
   * this order or values land in the wrong field.
   */
  private SessionState(String newPin, String userName, String password, String pin,
      String confirmPin, String tenantName, String serverUrl, boolean rememberLogin,
      boolean pinRequired, boolean transactionConfirmed) {
    this.userName = userName;
    this.password = password;
    this.pin = pin;
    this.newPin = newPin;
    this.confirmPin = confirmPin;
    this.tenantName = tenantName;
    this.serverUrl = serverUrl;
    this.rememberLogin = rememberLogin;
    this.pinRequired = pinRequired;
    this.transactionConfirmed = transactionConfirmed;
  }

  private SessionState withPassword(String pwd) {
    return new SessionState(
        newPin,
        userName,
        pwd,
        pin,
        confirmPin,
        tenantName,
        serverUrl,
        rememberLogin,
        pinRequired,
        transactionConfirmed);
  }

  private SessionState withUserName(String userName) {
    return new SessionState(
        newPin,
        userName,
        password,
        pin,
        confirmPin,
        tenantName,
        serverUrl,
        rememberLogin,
        pinRequired,
        transactionConfirmed);
  }

  private SessionState withRememberLogin(boolean rememberLogin) {
    return new SessionState(
        newPin,
        userName,
        password,
        pin,
        confirmPin,
        tenantName,
        serverUrl,
        rememberLogin,
        pinRequired,
        transactionConfirmed);
  }

  private SessionState withPin(String pin) {
    return new SessionState(
        newPin,
        userName,
        password,
        pin,
        confirmPin,
        tenantName,
        serverUrl,
        rememberLogin,
        pinRequired,
        transactionConfirmed);
  }

  private SessionState withNewPin(String newPin) {
    return new SessionState(
        newPin,
        userName,
        password,
        pin,
        confirmPin,
        tenantName,
        serverUrl,
        rememberLogin,
        pinRequired,
        transactionConfirmed);
  }

  private SessionState withConfirmPin(String confirmPin) {
    return new SessionState(
        newPin,
        userName,
        password,
        pin,
        confirmPin,
        tenantName,
        serverUrl,
        rememberLogin,
        pinRequired,
        transactionConfirmed);
  }

  private SessionState withTenantName(String tenantName) {
    return new SessionState(
        newPin,
        userName,
        password,
        pin,
        confirmPin,
        tenantName,
        serverUrl,
        rememberLogin,
        pinRequired,
        transactionConfirmed);
  }

  private SessionState withPinRequired(boolean pinRequired) {
    return new SessionState(
        this.newPin,
        this.userName,
        this.password,
        this.pin,
        this.confirmPin,
        this.tenantName,
        this.serverUrl,
        this.rememberLogin,
        pinRequired,
        this.transactionConfirmed);
  }

  private SessionState withTransactionConfirmed(boolean transactionconfirmed) {
    return new SessionState(
        newPin,
        userName,
        password,
        pin,
        confirmPin,
        tenantName,
        serverUrl,
        rememberLogin,
        pinRequired,
        transactionconfirmed);
  }

  private static SessionState empty() {
    // All strings are null and all flags false; e.g. isStatusRequest returns false until an action
    // sets rememberLogin.
    return new SessionState(null, null, null, null, null, null, null, false, false, false);
  }

  public static final class SessionStateBuilder {
    private SessionState state;

    private SessionStateBuilder() {
      this.state = SessionState.empty();
    }

    /**
     * The holder class is loaded on the first call, so JVM class initialisation creates exactly
     * one builder even when several threads make that first call at once.
     */
    public static SessionStateBuilder getInstance() {
      return InstanceHolder.INSTANCE;
    }

    /**
     * Each setter locks on its own, so in a chain such as setRememberLogin(false).setPin(p),
     * another thread's setter can run between two links.
     */
    public synchronized SessionStateBuilder setPassword(String pwd) {
      this.state = this.state.withPassword(pwd);
      return this;
    }

    public synchronized SessionStateBuilder setUserName(String userName) {
      this.state = this.state.withUserName(userName);
      return this;
    }

    public synchronized SessionStateBuilder setRememberLogin(boolean rememberLogin) {
      this.state = this.state.withRememberLogin(rememberLogin);
      return this;
    }

    public synchronized SessionStateBuilder setPin(String pin) {
      this.state = this.state.withPin(pin);
      return this;
    }

    public synchronized SessionStateBuilder setNewPin(String newPin) {
      this.state = this.state.withNewPin(newPin);
      return this;
    }

    public synchronized SessionStateBuilder setConfirmPin(String confirmPin) {
      this.state = this.state.withConfirmPin(confirmPin);
      return this;
    }

    public synchronized SessionStateBuilder setTenantName(String tenantName) {
      this.state = this.state.withTenantName(tenantName);
      return this;
    }

    public synchronized SessionStateBuilder setPinRequired(boolean pinRequired) {
      this.state = this.state.withPinRequired(pinRequired);
      return this;
    }

    public synchronized SessionStateBuilder setTransactionConfirmed(boolean transactionConfirmed) {
      this.state = this.state.withTransactionConfirmed(transactionConfirmed);
      return this;
    }

    /**
     * Returns the current snapshot without locking; several build() calls in one expression can
     * see different snapshots if a setter runs between them.
     */
    public SessionState build() {
      return this.state;
    }

    private static final class InstanceHolder {
      private static final SessionStateBuilder INSTANCE = new SessionStateBuilder();
    }
  }
}
