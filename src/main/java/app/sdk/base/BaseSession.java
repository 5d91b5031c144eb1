/*
 * Abstract base that implements the Contract interface and declares no members.
 */
package app.sdk.base;

import app.sdk.base.contract.Contract;

public abstract class BaseSession implements Contract {

}
