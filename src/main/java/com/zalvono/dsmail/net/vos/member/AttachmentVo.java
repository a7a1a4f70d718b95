package com.zalvono.dsmail.net.vos.member;

import com.zalvono.dsmail.model.attachment.data.PartIdInfo;

/**
 * One attachment of a message or a draft. It is addressed by id, or by part id plus message id
 * when the id is 0.
 */
public class AttachmentVo {
    private long    id;
    private String  name;
    private long    size;
    private String  part_id;            // @json:optional;
    private long    msg_id;             // @json:optional;

    public long getId() {
        return id;
    }

    public String getName() {
        // Never null; a missing name becomes the empty string.
        return name != null ? name : "";
    }

    /**
     * The name as a file name: path separators are replaced by "_", since the attachment is
     * downloaded to a file of this name.
     */
    public String getCalibratedName() {
        return getName().replace('/', '_').replace('\\', '_');
    }

    public long getSize() {
        return size;
    }

    /**
     * PartIdInfo.Empty when the server sent no part id.
     */
    public PartIdInfo getPartIdInfo() {
        if (part_id == null || part_id.isEmpty()) {
            return PartIdInfo.Empty;
        }
        return new PartIdInfo(part_id, msg_id);
    }
}
