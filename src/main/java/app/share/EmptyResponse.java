/*
 * Response type that adds nothing of its own to BaseResp.
 */
package app.share;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class EmptyResponse extends BaseResp {
}
