package org.ixrotor.android.kit.mediaeditor;

import java.util.LinkedList;

/**
 * Adds the -preset option to the command line.
 */
public final class PresetOption extends EditCommand {

  public String presetName;

  @Override
  public final void buildArgs(LinkedList args) {
    // The flag and its value are added as two separate arguments, in this order.
    args.add("-preset");
    args.add(presetName);
  }
}
