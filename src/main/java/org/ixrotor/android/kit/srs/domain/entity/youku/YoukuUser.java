/*
 * An empty class whose only trait is implementing NotConfuseInterface.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import org.ixrotor.android.kit.srs.inter.NotConfuseInterface;

public class YoukuUser implements NotConfuseInterface{
}
