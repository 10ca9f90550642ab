/*
 * Describes one slice of a file upload by its slice task id, byte offset and length. These three
 * have JSON names and setters. file, hash and crc have neither, and nothing in this class assigns
 * them.
 */
package org.ixrotor.android.kit.srs.domain.entity.youku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

import org.ixrotor.android.kit.srs.domain.entity.ARequest;

public class YoukuUploadSliceRequest extends ARequest{
    @SerializedName("slice_task_id")
    @Expose
    private int sliceTaskId;
    /**
     * A long, so positions past the int range can be addressed, while length is an int and caps
     * one slice below Integer.MAX_VALUE bytes.
     */
    @SerializedName("offset")
    @Expose
    private long offset;
    @SerializedName("length")
    @Expose
    private int length;
    private File file;
    private String hash;
    private String crc;

/*============================================================================*/
/*=======================getters & setters====================================*/
/*============================================================================*/

    public void setSliceTaskId(final int sliceTaskId){
        this.sliceTaskId = sliceTaskId;
    }

    public void setOffset(final long offset){
        this.offset = offset;
    }

    public void setLength(final int length){
        this.length = length;
    }
}
