/*
 * Assigns fixed integer ids to the bindable property names used in data binding.
 */
package jp.co.synorio.digipriphotobook;

public class BR {
  public static final int _all = 0;

  public static final int handler = 1;

  public static final int maskView = 2;

  public static final int photoView = 3;

  public static final int viewModel = 4;
}
