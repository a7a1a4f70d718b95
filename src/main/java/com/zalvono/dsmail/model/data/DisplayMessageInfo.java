/*
 * Wraps a stored message either for display or as the starting point of a new, reply, reply-all,
 * forward or draft message. A static generate method picks a mode, a convert method builds a
 * derived Message (sender, recipients, subject, bodies, attachments) from the original, and the
 * private constructor keeps both messages; for reply and forward it also builds a quoted HTML
 * title. Callers then set the body type, which defaults to None and so yields an empty body until
 * set. The UI reads the derived fields, an HTML body chosen from PGP text, HTML or plain text, and
 * an HTML header table. Sender choice and self-filtering use the shared AccountManager from
 * StatusManager.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.text.util.Rfc822Token;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.data.attachment.Attachment;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.util.DateUtilities;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DisplayMessageInfo
{

    /************* [ Constructor ] *****************/
    private DisplayMessageInfo(Context context,
                               Message derivedMessage, Message originalMessage,
                               Mode mode)
    {
        // Only Reply, ReplyAll and Forward build mRepliedTitle; the other modes leave it null. The
        // title is HTML, so sender, subject and address text is passed through htmlEncode before
        // it is inserted.
        mDerivedMessage = derivedMessage;
        mOriginalMessage = originalMessage;
        mMode = mode;

        switch (mMode)
        {
            case Reply:
            case ReplyAll:
                // pattern_quote_text is formatted with two arguments: the escaped original sender
                // and the original arrival date.
                mRepliedTitle = context.getString(R.string.pattern_quote_text,
                                                  TextUtils.htmlEncode(mOriginalMessage.getFromTextForDisplay()),
                                                  DateUtilities.getDetailedDateTimeString(context, mOriginalMessage.getArrivalDate()));
                break;

            case Forward:
                // Builds a forwarded-message header: an intro line, then From, Date, Subject and
                // To lines, each ending in a break tag and a newline. A Cc line is added only when
                // the original has Cc recipients, and a final blank break line closes the block.
                String origWriter = mOriginalMessage.getFromTextForDisplay();
                String origDate = DateUtilities.getDetailedDateTimeString(context, mOriginalMessage.getArrivalDate());
                String origToAddresses = TextUtils.join(SEPARATOR_ADDR_LIST, mOriginalMessage.getToTextListForDisplay());
                String origCcAddresses = "";

                StringBuilder titleBuilder = new StringBuilder();
                titleBuilder.append(String.format("%s</br>\n", context.getString(R.string.template_forward)));
                titleBuilder.append(context.getString(R.string.mail_field_from) + " : " + TextUtils.htmlEncode(origWriter) + "</br>\n");
                titleBuilder.append(context.getString(R.string.mail_field_date) + " : " + origDate + "</br>\n");
                titleBuilder.append(context.getString(R.string.mail_field_subject) + " : " + TextUtils.htmlEncode(mOriginalMessage.getSubject()) + "</br>\n");
                titleBuilder.append(context.getString(R.string.mail_field_to) + " : " + TextUtils.htmlEncode(origToAddresses) + "</br>\n");
                if (mOriginalMessage.isWithCc())
                {
                    origCcAddresses = TextUtils.join(SEPARATOR_ADDR_LIST, mOriginalMessage.getCcTextListForDisplay());
                    titleBuilder.append(context.getString(R.string.mail_field_cc) + " : " + TextUtils.htmlEncode(origCcAddresses) + "</br>\n");
                }
                titleBuilder.append("</br>\n");

                mRepliedTitle = titleBuilder.toString();
                break;
        }
    }


    /************* [ Generate ] *****************/
    public static DisplayMessageInfo generateInstanceForView(Context context,
                                                             Message message,
                                                             BodyType bodyType,
                                                             boolean toUsePgpText)
    {
        // View mode copies every display field, and the body type and PGP flag are applied here
        // because the constructor does not take them.
        Message derivedMessage = convertMessageForView(message);
        DisplayMessageInfo info = new DisplayMessageInfo(context, derivedMessage, message, Mode.View);
        info.setBodyType(bodyType);
        info.setToUsePgpText(toUsePgpText);
        return info;
    }

    /**
     * Dispatches on the composition mode. The decryption wish in info becomes the PGP-text flag
     * only for reply, reply-all and forward, so new and draft keep it false. Unknown modes fall
     * back to a new message. The body type is set last, once the mode-specific instance exists.
     */
    public static DisplayMessageInfo generateInstanceForComposition(Context context,
                                                                    CompositionInfo info,
                                                                    Message message,
                                                                    BodyType bodyType)
    {
        DisplayMessageInfo displayInfo;

        boolean toDecrypt = info.isTryToUseDecryption();
        switch (info.getMode())
        {
            case New:
                displayInfo = generateInstanceForNew(context, message);
                break;
            case Reply:
                displayInfo = generateInstanceForReply(context, message, toDecrypt);
                break;
            case ReplyAll:
                displayInfo = generateInstanceForReplyAll(context, message, toDecrypt);
                break;
            case Forward:
                displayInfo = generateInstanceForForward(context, message, toDecrypt);
                break;
            case Draft:
                displayInfo = generateInstanceForDraft(context, message);
                break;
            default:
                displayInfo = generateInstanceForNew(context, message);
                break;
        }

        displayInfo.setBodyType(bodyType);
        return displayInfo;
    }

    private static DisplayMessageInfo generateInstanceForNew(Context context, Message message)
    {
        Message derivedMessage = convertMessageForCreate(message);
        return new DisplayMessageInfo(context, derivedMessage, message, Mode.Create);
    }

    private static DisplayMessageInfo generateInstanceForDraft(Context context, Message message)
    {
        Message derivedMessage = convertMessageForDraft(message);
        return new DisplayMessageInfo(context, derivedMessage, message, Mode.Draft);
    }

    /**
     * Reply, reply-all and forward share one shape: convert, construct in the matching mode, then
     * store the PGP flag.
     */
    private static DisplayMessageInfo generateInstanceForReply(Context context, Message message, boolean toUsePgpText)
    {
        Message derivedMessage = convertMessageForReply(message);
        DisplayMessageInfo info = new DisplayMessageInfo(context, derivedMessage, message, Mode.Reply);
        info.setToUsePgpText(toUsePgpText);
        return info;
    }

    private static DisplayMessageInfo generateInstanceForReplyAll(Context context, Message message, boolean toUsePgpText)
    {
        Message derivedMessage = convertMessageForReplyAll(message);
        DisplayMessageInfo info = new DisplayMessageInfo(context, derivedMessage, message, Mode.ReplyAll);
        info.setToUsePgpText(toUsePgpText);
        return info;
    }

    private static DisplayMessageInfo generateInstanceForForward(Context context, Message message, boolean toUsePgpText)
    {
        Message derivedMessage = convertMessageForForward(message);
        DisplayMessageInfo info = new DisplayMessageInfo(context, derivedMessage, message, Mode.Forward);
        info.setToUsePgpText(toUsePgpText);
        return info;
    }


    /************* [ Convert ] *****************/
    private static Message convertMessageForView(Message origMessage)
    {
        // Copies the original's sender token, all three recipient lists, subject, both bodies,
        // attachments and arrival time into a fresh Message.
        Message derivedMessage = new Message();
        derivedMessage.setFrom(origMessage.getRfc822TokenFrom());
        derivedMessage.setToList(origMessage.getTo());
        derivedMessage.setCcList(origMessage.getCc());
        derivedMessage.setBccList(origMessage.getBcc());
        derivedMessage.setSubject(origMessage.getSubject());
        derivedMessage.setBody(origMessage.getBody());
        derivedMessage.setTruncatedBody(origMessage.getTruncatedBody());
        derivedMessage.setAttachmentList(origMessage.getAttachmentList());
        derivedMessage.setArrivalTime(origMessage.getArrivalTime());

        return derivedMessage;
    }

    /**
     * Keeps subject, To, Cc and both bodies but neither Bcc nor attachments. It picks the sending
     * account with decideSenderEmail instead of reusing the original From.
     */
    private static Message convertMessageForCreate(Message origMessage)
    {
        Message derivedMessage = new Message(true);
        derivedMessage.setFrom(decideSenderEmail(origMessage.getFrom(), origMessage.getTo(), origMessage.getCc()));
        derivedMessage.setSubject(origMessage.getSubject());
        derivedMessage.setToList(origMessage.getTo());
        derivedMessage.setCcList(origMessage.getCc());
        derivedMessage.setBody(origMessage.getBody());
        derivedMessage.setTruncatedBody(origMessage.getTruncatedBody());

        return derivedMessage;
    }

    /**
     * Returns a new list without the addresses AccountManager.isSelf recognises as the user's own,
     * keeping input order; an empty input gives an empty list.
     */
    private static List<EmailAddress> filterSelf(List<EmailAddress> addressList)
    {
        AccountManager accountMgr = StatusManager.getAccountManagerInstance();
        List<EmailAddress> filteredAddressList = new ArrayList<>();

        for (EmailAddress addr : addressList)
        {
            if (!accountMgr.isSelf(addr.getRfc822Token()))
            {
               filteredAddressList.add(addr);
            }
        }
        return filteredAddressList;
    }

    /**
     * For a message the user sent, the reply goes back to the original recipients: a lone To
     * address is kept as is, while a longer To list has the user's own addresses removed. For
     * anyone else's message, the reply goes only to the original sender.
     */
    private static Message convertMessageForReply(Message origMessage)
    {
        Message derivedMessage = new Message(true);
        AccountManager accountMgr = StatusManager.getAccountManagerInstance();
        derivedMessage.setFrom(decideSenderEmail(origMessage.getFrom(), origMessage.getTo(), origMessage.getCc()));

        boolean fromSelf = accountMgr.isSelf(origMessage.getRfc822TokenFrom());
        List<EmailAddress> toAddressList = new ArrayList<>();
        if (fromSelf)
        {
            List<EmailAddress> originalToAddressList = origMessage.getTo();
            toAddressList = (originalToAddressList.size() == 1) ? new ArrayList<>(originalToAddressList)
                                                                : filterSelf(originalToAddressList);
        }
        else
        {
            toAddressList.add(origMessage.getFrom());
        }
        // prevent empty toAddressList in weird case
        if (toAddressList.isEmpty()) toAddressList.add(origMessage.getFrom());

        derivedMessage.setToList(toAddressList);

        String subject = origMessage.getSubject();
        // The prefix check is exact and case-sensitive: "hello" becomes "Re: hello" and "Re:
        // hello" stays, but "RE: hello" becomes "Re: RE: hello".
        if (!subject.startsWith("Re: "))
        {
            subject = "Re: " + subject;
        }
        derivedMessage.setSubject(subject);

        derivedMessage.setBody(new MessageBody(origMessage.getBody()));
        derivedMessage.setTruncatedBody(origMessage.getTruncatedBody());

        return derivedMessage;
    }

    /**
     * For the user's own message, To follows the reply rule and Cc is the original Cc without the
     * user's addresses. For another sender's message, To is that sender and Cc is the original To
     * plus Cc with the user's addresses removed. Duplicates between the original To and Cc are
     * kept.
     */
    private static Message convertMessageForReplyAll(Message origMessage)
    {
        Message derivedMessage = new Message(true);
        AccountManager accountMgr = StatusManager.getAccountManagerInstance();
        derivedMessage.setFrom(decideSenderEmail(origMessage.getFrom(), origMessage.getTo(), origMessage.getCc()));

        List<EmailAddress> toAddressList = new ArrayList<>();
        List<EmailAddress> ccAddressList = new ArrayList<>();

        boolean fromSelf = accountMgr.isSelf(origMessage.getRfc822TokenFrom());
        if (fromSelf)
        {
            List<EmailAddress> originalToAddressList = origMessage.getTo();
            toAddressList = (originalToAddressList.size() == 1) ? new ArrayList<>(originalToAddressList)
                                                                : filterSelf(originalToAddressList);
            ccAddressList = filterSelf(origMessage.getCc());
        }
        else
        {
            toAddressList.add(origMessage.getFrom());

            List<EmailAddress> originalCombinedAddressList = new ArrayList<>();
            originalCombinedAddressList.addAll(origMessage.getTo());
            originalCombinedAddressList.addAll(origMessage.getCc());
            ccAddressList = filterSelf(originalCombinedAddressList);
        }
        // prevent empty toAddressList/ccAddresslist in weird case
        if (toAddressList.isEmpty() && ccAddressList.isEmpty()) toAddressList.add(origMessage.getFrom());

        derivedMessage.setToList(toAddressList);
        derivedMessage.setCcList(ccAddressList);

        String subject = origMessage.getSubject();
        if (!subject.startsWith("Re: "))
        {
            subject = "Re: " + subject;
        }
        derivedMessage.setSubject(subject);

        derivedMessage.setBody(new MessageBody(origMessage.getBody()));
        derivedMessage.setTruncatedBody(origMessage.getTruncatedBody());

        return derivedMessage;
    }

    /**
     * No recipients are set. The subject always gets "Fwd: ", even if it already starts with it,
     * and attachments are carried over along with both bodies.
     */
    private static Message convertMessageForForward(Message origMessage)
    {
        Message derivedMessage = new Message(true);
        derivedMessage.setFrom(decideSenderEmail(origMessage.getFrom(), origMessage.getTo(), origMessage.getCc()));
        String subject = "Fwd: " + origMessage.getSubject();
        derivedMessage.setSubject(subject);

        derivedMessage.setBody(new MessageBody(origMessage.getBody()));
        derivedMessage.setTruncatedBody(origMessage.getTruncatedBody());

        derivedMessage.setAttachmentList(origMessage.getAttachmentList());

        return derivedMessage;
    }

    /**
     * A draft keeps the sender token stored on it rather than calling decideSenderEmail, along
     * with all recipient lists, subject, bodies and attachments. Unlike the view copy, it does not
     * set the arrival time.
     */
    private static Message convertMessageForDraft(Message origMessage)
    {
        Message derivedMessage = new Message(true);
        derivedMessage.setFrom(origMessage.getRfc822TokenFrom());
        derivedMessage.setToList(origMessage.getTo());
        derivedMessage.setCcList(origMessage.getCc());
        derivedMessage.setBccList(origMessage.getBcc());
        derivedMessage.setSubject(origMessage.getSubject());
        derivedMessage.setBody(origMessage.getBody());
        derivedMessage.setTruncatedBody(origMessage.getTruncatedBody());
        derivedMessage.setAttachmentList(origMessage.getAttachmentList());

        return derivedMessage;
    }

    /**
     * With SMTP detection on, looks for one of the user's addresses first in the original From,
     * then in To, then in Cc, and returns the first hit. If detection is off or nothing matches,
     * it returns the main account address. Example: a message from someone else, sent To an
     * address that equals an entry of getRfc822TokenList but not the main email, yields that
     * entry's token.
     */
    public static Rfc822Token decideSenderEmail(EmailAddress origMessageFrom, List<EmailAddress> origMessageToList, List<EmailAddress> origMessageCcList)
    {
        Rfc822Token sender;
        AccountManager accountMgr = StatusManager.getAccountManagerInstance();
        Rfc822Token mainEmail = accountMgr.getMainEmail();

        if (accountMgr.isEnableSmtpDetect())
        {
            List<Rfc822Token> tokenList = accountMgr.getRfc822TokenList();

            if (origMessageFrom != null)
            {
                // The single From address is wrapped in a one-element list so the same matcher can
                // be reused; a null From is skipped.
                sender = getMatchEmail(Arrays.asList(new EmailAddress[]{origMessageFrom}), mainEmail, tokenList);
                if (sender != null)
                {
                    return sender;
                }
            }

            sender = getMatchEmail(origMessageToList, mainEmail, tokenList);
            if (sender != null)
            {
                return sender;
            }

            sender = getMatchEmail(origMessageCcList, mainEmail, tokenList);
            if (sender != null)
            {
                return sender;
            }
        }

        return mainEmail;
    }

    /**
     * Compares addresses case-insensitively by lowercasing both sides; an EmailAddress whose
     * address is null becomes an empty string. The first reference wins over every entry of the
     * second list, the second list is tried in order, and the result is null when nothing matches.
     */
    public static Rfc822Token getMatchEmail(List<EmailAddress> addresses,
                                            Rfc822Token firstReference,
                                            List<Rfc822Token> secondReference)
    {

        // Collections2.transform returns a lazy view, so each contains call below applies the
        // function again while walking the list.
        Collection<String> addressList = Collections2.transform(addresses,
                                                                new Function<EmailAddress, String>()
                                                                {
                                                                    @Override
                                                                    public String apply(EmailAddress emailAddress)
                                                                    {
                                                                        String address = emailAddress.getAddress();
                                                                        return address == null ? "" : address.toLowerCase();
                                                                    }
                                                                });

        if (addressList.contains(firstReference.getAddress().toLowerCase()))
        {
            return firstReference;
        }

        for (Rfc822Token reference : secondReference)
        {
            if (addressList.contains(reference.getAddress().toLowerCase()))
            {
                return reference;
            }
        }

        return null;
    }


    /************* [ Getter ] *****************/
    public Message getDerivedMessage()
    {
        return mDerivedMessage;
    }

    public Message getOriginalMessage()
    {
        return mOriginalMessage;
    }

    public long getOriginalMessageId()
    {
        return mOriginalMessage.getId();
    }

    public boolean isForView()
    {
        return Mode.View.equals(mMode);
    }
    public boolean isForCreate()
    {
        return Mode.Create.equals(mMode);
    }
    /**
     * Reply and ReplyAll both count as reply here.
     */
    public boolean isForReply()
    {
        return Mode.Reply.equals(mMode) || Mode.ReplyAll.equals(mMode);
    }
    public boolean isForForward()
    {
        return Mode.Forward.equals(mMode);
    }

    public boolean isForDraft()
    {
        return Mode.Draft.equals(mMode);
    }

    public Rfc822Token getRfc822TokenFrom()
    {
        return mDerivedMessage.getRfc822TokenFrom();
    }

    public EmailAddress getFrom()
    {
        return mDerivedMessage.getFrom();
    }

    public List<EmailAddress> getTo()
    {
        return mDerivedMessage.getTo();
    }

    public List<EmailAddress> getCc()
    {
        return mDerivedMessage.getCc();
    }

    public List<EmailAddress> getBcc()
    {
        return mDerivedMessage.getBcc();
    }

    public String getSubject()
    {
        return mDerivedMessage.getSubject();
    }

    public List<Attachment> getAttachmentList()
    {
        return mDerivedMessage.getAttachmentList();
    }

    public String getRepliedTitle()
    {
        // Null in every mode other than Reply, ReplyAll and Forward.
        return mRepliedTitle;
    }



    /************* [ Setter ] *****************/
    public void setBodyType(BodyType bodyType) {
        // Until this is set, the body type stays None and the content methods read an empty body.
        // A null value makes the switch in getDerivedMessageBody throw NullPointerException.
        mBodyType = bodyType;
    }
    private void setToUsePgpText(boolean toUsePgpText)
    {
        mUsePgpText = toUsePgpText;
    }


    /************* [ Derived message content ] *****************/
    public Pair<String, Boolean> getDerivedMessageContent()
    {
        // Picks one source in priority order: PGP text when the flag is on and the text exists,
        // then non-empty HTML, then plain text, else an empty string. PGP and plain text are
        // HTML-escaped and wrapped in pre tags; HTML is passed through. The Boolean is the
        // exceed-limit flag of the HTML or plain part used, and is false for PGP text or no body.
        MessageBody derivedMessageBody = getDerivedMessageBody();
        String bodyText = "";
        boolean toExceedLimit = false;

        if (mUsePgpText && (derivedMessageBody.getPgpText() != null))
        {
            bodyText = "<pre>" + TextUtils.htmlEncode(derivedMessageBody.getPgpText()) + "</pre>";
        }

        else if (!TextUtils.isEmpty(derivedMessageBody.getHtml()))
        {
            bodyText = derivedMessageBody.getHtml();
            toExceedLimit = derivedMessageBody.isHtmlExceedLimit();
        }

        else if (derivedMessageBody.getPlain() != null)
        {
            bodyText = "<pre>" + TextUtils.htmlEncode(derivedMessageBody.getPlain()) + "</pre>";
            toExceedLimit = derivedMessageBody.isPlainExceedLimit();
        }

        return new Pair<>(bodyText, toExceedLimit);
    }

    public Pair<List<String>, Boolean> getDerivedMessageBlockQuoteList()
    {
        // Block quotes and their exceed-limit flag come from whichever body the body type selects.
        MessageBody derivedMessageBody = getDerivedMessageBody();
        return new Pair<>(derivedMessageBody.getBlockQuoteList(), derivedMessageBody.isBlockQuoteExceedLimit());
    }

    private MessageBody getDerivedMessageBody()
    {
        // Full and Truncated select the derived message's stored bodies. None, or any other value,
        // gives a fresh empty MessageBody, so callers always have an object to read.
        Message derivedMessage = getDerivedMessage();

        MessageBody messageBody;
        switch (mBodyType)
        {
            case Full:
                messageBody = derivedMessage.getBody();
                break;
            case Truncated:
                messageBody = derivedMessage.getTruncatedBody();
                break;
            case None:
            default:
                messageBody = new MessageBody();
                break;
        }

        return messageBody;
    }

    public String generateDerivedMessageHeaderInHtmlForm(Context context)
    {
        // Builds an HTML table with Subject and From rows, To and Cc rows only when isWithTo and
        // isWithCc report them, and a Date row from the arrival date. Subject and address text is
        // escaped; the formatted date is inserted as is.
        Message derivedMessage = getDerivedMessage();


        StringBuilder headerBuilder = new StringBuilder();
            headerBuilder.append("<table><tbody>");

            String origSubject = derivedMessage.getSubject();
            headerBuilder.append("<tr><td>" + context.getString(R.string.mail_field_subject) + "</td><td>" + TextUtils.htmlEncode(origSubject) + "</td></tr>");


            String origWriter = derivedMessage.getFromTextForDisplay();
            headerBuilder.append("<tr><td>" + context.getString(R.string.mail_field_from) + "</td><td>" + TextUtils.htmlEncode(origWriter) + "</td></tr>");

            if (derivedMessage.isWithTo())
            {
                String toAddresses = TextUtils.join(SEPARATOR_ADDR_LIST, derivedMessage.getToTextListForDisplay());
                headerBuilder.append("<tr><td>" + context.getString(R.string.mail_field_to) + "</td><td>" + TextUtils.htmlEncode(toAddresses) + "</td></tr>");
            }

            if (derivedMessage.isWithCc())
            {
                String ccAddresses = TextUtils.join(SEPARATOR_ADDR_LIST, derivedMessage.getCcTextListForDisplay());
                headerBuilder.append("<tr><td>" + context.getString(R.string.mail_field_cc) + "</td><td>" + TextUtils.htmlEncode(ccAddresses) + "</td></tr>");
            }

            String origDate = DateUtilities.getDetailedDateTimeString(context, derivedMessage.getArrivalDate());
            headerBuilder.append("<tr><td>" + context.getString(R.string.mail_field_date) + "</td><td>" + origDate + "</td></tr>");

        headerBuilder.append("</tbody></table>");

        return headerBuilder.toString();
    }


    /************* [ Constant ] *****************/
    private static final String SEPARATOR_ADDR_LIST = ", ";


    /************* [ Enum ] *****************/
    private enum Mode
    {
        /**
         * Set once by the generate methods; it decides whether a replied title is built and what
         * the isFor checks return.
         */
        Create, Reply, ReplyAll, Forward, View, Draft
    }

    /**
     * Selects which stored body the content methods read: none, the truncated body or the full
     * body.
     */
    public enum BodyType
    {
        None, Truncated, Full;
        public boolean isForNone() { return None == this; };
        public boolean isForTruncated() { return Truncated == this; };
        public boolean isForFull() { return Full == this; };
    }


    /************* [ Member ] *****************/
    private Message mDerivedMessage;
    /**
     * The derived message holds what the UI shows or edits; the original is kept for its id and
     * for building the quoted title.
     */
    private Message mOriginalMessage;

    private Mode mMode;
    /**
     * These defaults give an empty body without PGP text until the setters run.
     */
    private BodyType mBodyType = BodyType.None;
    private boolean mUsePgpText = false;

    private String mRepliedTitle;
}
