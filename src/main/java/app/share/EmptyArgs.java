package app.share;

import request.BaseResponse;

public final class EmptyArgs extends BaseResponse {
}
