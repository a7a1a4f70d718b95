/*
 * Models one email message: it is built from a server value object, from identifiers only, or
 * empty as a draft or normal message. It holds the To, Cc and Bcc recipient lists, a full body, a
 * truncated body and the attachments. Each constructor creates these lists once. Setters clear and
 * refill them rather than replace them, so lists returned by the getters keep reflecting later
 * changes. String recipients are parsed through EmailAddress.fromAllDescription, while the
 * EmailAddress setters copy the given objects.
 */
package com.zalvono.dsmail.model.data;

import android.text.TextUtils;
import android.text.util.Rfc822Token;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.collections.CommonFunctions;
import com.zalvono.dsmail.model.data.attachment.Attachment;
import com.zalvono.dsmail.model.data.attachment.TempAttachment;
import com.zalvono.dsmail.net.vos.AttachmentVo;
import com.zalvono.dsmail.net.vos.MessageBodyVo;
import com.zalvono.dsmail.net.vos.MessageVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Email Model data
 *
 */
public class Message extends MessageBase {
	/**
	 * Never null after construction; getters hand out these live lists, so changes a caller makes
	 * to them change the message.
	 */
	private List<EmailAddress>	mListTo;
	private List<EmailAddress>	mListCc;
	private List<EmailAddress>	mListBcc;
	
	/**
	 * Only one of these two receives the server body; the other stays an empty MessageBody.
	 */
	private MessageBody        mBody;
	private MessageBody        mTruncatedBody;
	
	private List<Attachment> mAttachmentList;
	
    /**
     * Stays null until setLocalAttachmentFolderName is called; no constructor sets it.
     */
    private String mLocalAttachmentFolderName = null;
	
	/**
	 * show the part of mail information(others are empty)
	 * 
	 * @param id
	 * @param rfcMessageId
	 * @param mailboxId
	 * @param threadId
	 */
	public Message(final long id, final String rfcMessageId, final int mailboxId, final long threadId) {
		mListTo	= new ArrayList<>();
		mListCc	= new ArrayList<>();
		mListBcc	= new ArrayList<>();
		
		mBody          = new MessageBody();
		mTruncatedBody = new MessageBody();
		
		setId(id);
		setRfcMessageId(rfcMessageId);
		setThreadId(threadId);
		setMailboxId(mailboxId);
		
		mAttachmentList	= new ArrayList<>();
	}

	/**
	 * The vo must not be null; its From string and its recipient strings are parsed into
	 * EmailAddress objects.
	 */
	public Message(final MessageVo vo){
		mListTo	= new ArrayList<>();
		mListCc	= new ArrayList<>();
		mListBcc	= new ArrayList<>();
		
		mBody          = new MessageBody();
		mTruncatedBody = new MessageBody();
		
		setId(vo.getId());
		setRfcMessageId(vo.getRfcMessageId());
		setThreadId(vo.getThreadId());
		setMailboxId(vo.getMailboxId());
		setArrivalTime(vo.getArrivalTime());
		setLastModifiedTime(vo.getLastModifiedTime());
		setStarred(vo.isStarred());
		setRead(vo.isRead());
		setType(vo.getType());
		
		setReferTo(vo.getReplyTo());
		setFrom(EmailAddress.fromAllDescription(vo.getFrom()));
		setToAddrList(vo.getTo());
		setCcAddrList(vo.getCc());
		setBccAddrList(vo.getBcc());
		setSubject(vo.getSubject());
		
		MessageBodyVo bodyVo = vo.getBody();
		MessageBody body = bodyVo != null ? new MessageBody(bodyVo) : new MessageBody();
		// A truncated server body goes to mTruncatedBody and leaves mBody empty, so isWithContent
		// then reports only on the empty full body.
		if (body.isTruncated()) {
    		mTruncatedBody = body;
    	} else {
    		mBody = body;
    	}
		
		setBodyPreview(vo.getBodyPreview());
		
		mAttachmentList	= new ArrayList<>();
		List<AttachmentVo>	list	 = vo.getAttachment();
		// A null attachment list from the server leaves an empty, non-null list.
		if(list != null){
			for(AttachmentVo vo_ :list){
				mAttachmentList.add(new Attachment(vo_));
			}
		}
	}

	/**
	 * Only the type is set here; id, thread and mailbox stay at the superclass defaults.
	 */
	public Message(final boolean isDraft) {
		mListTo	= new ArrayList<>();
		mListCc	= new ArrayList<>();
		mListBcc	= new ArrayList<>();
		
		mBody          = new MessageBody();
		mTruncatedBody = new MessageBody();
		
		mAttachmentList	= new ArrayList<>();
		if(isDraft)
			setTypeAsDraft();
		else
			setTypeAsNormal();
	}
	
	public Message() {
	    this(false);
	}
	
	public Rfc822Token getRfc822TokenFrom() {
		return getFrom().getRfc822Token();
	}
	
	public String getFromTextForDisplay() {
		Rfc822Token token = getRfc822TokenFrom();
		// When the sender has a display name, only the bare address is returned; otherwise the
		// token's full string is returned.
		if (!TextUtils.isEmpty(token.getName()))
			return token.getAddress();
		else
			return token.toString();
	}
	
	public boolean isWithSubject() {
		return !TextUtils.isEmpty(getSubject());
	}
	
	public boolean isWithTo() {
		return !getTo().isEmpty();
	}
	
	public boolean isWithCc() {
		return !getCc().isEmpty();
	}
	
	public boolean isWithBcc() {
		return !getBcc().isEmpty();
	}
	
	public boolean isWithRecipient() {
		return isWithTo() || isWithCc() || isWithBcc();
	}
	
	public List<EmailAddress> getTo() {
		return mListTo;
	}
	
	public List<EmailAddress> getCc() {
		return mListCc;
	}
	
	public List<EmailAddress> getBcc() {
		return mListBcc;
	}
	
	/**
	 * Builds a new list on each call in the order To, Cc, Bcc; an address in several lists appears
	 * once per list.
	 */
	public List<EmailAddress> getRecipient() {
		List<EmailAddress> listRecipient = new ArrayList<>();
		listRecipient.addAll(mListTo);
		listRecipient.addAll(mListCc);
		listRecipient.addAll(mListBcc);
		return listRecipient;
	}
	
	public List<String> getRecipientNameList () {
		// Collections2.transform gives a lazy view, so copying it into an ArrayList fixes the
		// names at call time.
		return new ArrayList<>(Collections2.transform(getRecipient(), CommonFunctions.EmailAddressToNameFunction));
	}
	
	public List<String> getToTextList(){	
		return convertEmailAddressListToTextList(mListTo, false);
	}
	
	public List<String> getToTextListForDisplay(){
		return convertEmailAddressListToTextList(mListTo, true);
	}
	
	public List<String> getCcTextList(){
		return convertEmailAddressListToTextList(mListCc, false);
	}
	
	public List<String> getCcTextListForDisplay(){
		return convertEmailAddressListToTextList(mListCc, true);
	}
	
	public List<String> getBccTextList(){
		return convertEmailAddressListToTextList(mListBcc, false);
	}
	
	/**
	 * The list must not be null; each address gives one string, in list order, and forDisplay is
	 * passed on to getAllDescription.
	 */
	public static List<String> convertEmailAddressListToTextList(List<EmailAddress>	list, boolean forDisplay){
		List<String>	emails	= new ArrayList<>();
		for(EmailAddress a : list){
			emails.add(a.getAllDescription(forDisplay));
		}
		return	emails;
	}
	
	public final MessageBody getBody() {
        return mBody;
    }
    
    public final MessageBody getTruncatedBody() {
        return mTruncatedBody;
    }
	
	public boolean isWithContent() {
        return mBody.isWithHtmlContent();
    }
	
	public final String getHtmlBody() {
        return mBody.getHtml();
    }
	
	public String getLocalAttachmentFolderName() {
	    return mLocalAttachmentFolderName;
	}
	
	public boolean isWithBodyPreview() {
        // Only null counts as missing; an empty preview string still returns true.
        return (getBodyPreview() != null);
    }

	public List<Attachment> getAttachmentList() {
		return mAttachmentList;
	}
	
	public List<TempAttachment> getTempAttachmentList(){
		// Returns the shared immutable empty list, so adding to the result throws.
		return	Collections.emptyList();
	}
	
	@Override
	public boolean isWithAttachment() {
		// The null check is defensive; the constructors and setAttachmentList keep this list
		// non-null.
		return (mAttachmentList != null && !mAttachmentList.isEmpty());
	}
	
	public void setFrom(Rfc822Token token) {
		super.setFrom(	EmailAddress.fromRfc822Token(token));
	}
	
	/**
	 * The list is cleared first, so passing null removes every To recipient.
	 */
	public void setToAddrList(List<String>	list){
		mListTo.clear();
		if(list != null){
			for(String s : list){
				mListTo.add(EmailAddress.fromAllDescription(s));
			}
		}
	}
	
	public void setCcAddrList(List<String>	list){
		mListCc.clear();
		if(list != null){
			for(String s : list){
				mListCc.add(EmailAddress.fromAllDescription(s));
			}
		}
	}
	
	public void setBccAddrList(List<String>	list){
		mListBcc.clear();
		if(list != null){
			for(String s : list){
				mListBcc.add(EmailAddress.fromAllDescription(s));
			}
		}
	}
	
	/**
	 * The given elements are copied into the existing list, so later changes to the argument do
	 * not affect the message.
	 */
	public void setToList(final List<EmailAddress> list) {
		mListTo.clear();
		if (list != null) {
			mListTo.addAll(list);
		}
	}

	public void setCcList(final List<EmailAddress> list) {
		mListCc.clear();
		if (list != null) {
			mListCc.addAll(list);
		}
	}

	public void setBccList(final List<EmailAddress> list) {
		mListBcc.clear();
		if (list != null) {
			mListBcc.addAll(list);
		}
	}
	
	public final void setBody(MessageBody newBody) {
        // The existing body object is updated rather than replaced, so a reference obtained from
        // getBody still points to this message's body.
        mBody.updateBody(newBody);
    }
	
	public final void setTruncatedBody(MessageBody newBody) {
	    // Works the same way as setBody, but on the truncated body object.
	    mTruncatedBody.updateBody(newBody);
	}
	
	public final void setHtmlBody(String newHtml) {
        // Changes only the full body; the truncated body keeps its HTML.
        mBody.setHtml(newHtml);
    }
	
	public void setAttachmentList(List<Attachment> newList) {
		// Clearing before adding means null leaves the message with no attachments, and
		// isWithAttachment then returns false.
		mAttachmentList.clear();
		if (newList != null)
			mAttachmentList.addAll(newList);
	}
	
	public void setLocalAttachmentFolderName(String newFolderName) {
	    mLocalAttachmentFolderName = newFolderName;
	    
	}
}
