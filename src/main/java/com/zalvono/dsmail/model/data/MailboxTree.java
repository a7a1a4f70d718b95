package com.zalvono.dsmail.model.data;

import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one tree rooted at a node with id 0. Mailboxes a user does not own hang under a pseudo
 * namespace node. Enumerations return per-call copies of nodes tagged with a depth, not the live
 * nodes.
 */
public class MailboxTree {
	private static final String 		LOG_TAG		= MailboxTree.class.getSimpleName(); 
	
	public interface EnumeratorFilter {
		boolean	isValidToEnumerate(MailboxNode mailboxNode);
		boolean	isValidToExpand(MailboxNode mailboxNode);
	}

	private MailboxNode mRootNode;

	/**
	 * Default filter: lists everything except the root and expands every node.
	 */
	private static EnumeratorFilter	sFilter	= new EnumeratorFilter() {
		@Override
		public boolean isValidToEnumerate(MailboxNode mailboxNode) {
			return !mailboxNode.isRoot();
		}

		@Override
		public boolean isValidToExpand(MailboxNode mailboxNode) {
			return true;
		}
	};

	private MailboxTree(MailboxNode root) {
		mRootNode = root;
	}

	public MailboxTree() {
		mRootNode = new MailboxNode(MailboxInfo.ALL);
	}

	/**
	 * Shares the other tree's root node, so changes to nodes show up in both trees.
	 */
	public MailboxTree(MailboxTree MailboxTree) {
		mRootNode = MailboxTree.mRootNode;
	}

	/**
	 * Unread counts carry over by mailbox id for new nodes whose info has none. Unsubscribed nodes
	 * are included on both sides. Ids missing from the old tree keep whatever count they had.
	 */
	public void replaceTree(MailboxTree newTree) {
		Map<Integer, Integer> unreadCountMap = new HashMap<>();
		List<MailboxNode> oldMailboxNodeList = enumerateAll(false);
		for (MailboxNode node : oldMailboxNodeList) {
			int mailboxId = node.getId();
			int unreadCount = node.getUnreadCount();
			unreadCountMap.put(mailboxId, unreadCount);
		}
		
		List<MailboxNode> newMailboxNodeList = newTree.enumerateAll(false);
		for (MailboxNode node : newMailboxNodeList) {
			if (!node.getMailboxInfo().isWithUnreadCount()) {
				int mailboxId = node.getId();
				if (unreadCountMap.containsKey(mailboxId)) {
					int unreadCount = unreadCountMap.get(mailboxId);
					node.getMailboxInfo().setUnreadCount(unreadCount);
				}
			}
		}
		
		mRootNode = newTree.mRootNode;
	}

	public static MailboxTree constructDefaultTree() {
		MailboxInfo rootInfo = new MailboxInfo(0, "");
		MailboxNode rootNode = new MailboxNode(rootInfo);
		return new MailboxTree(rootNode);
	}

	/**
	 * The pseudo share nodes must exist before any mailbox is placed. The list is copied because
	 * placement removes each node it attaches. Anything left afterwards has no parent and is only
	 * logged.
	 */
	public static MailboxTree constructTree(List<MailboxNode> nodeList) {
		MailboxInfo rootInfo = new MailboxInfo(0, "");
		MailboxNode root = new MailboxNode(rootInfo);
		
		MailboxNode sharedFolderNameSpaceNode = appendPseudoShareNodes(root, nodeList);
		
		List<MailboxNode> tmpList = new ArrayList<>(nodeList);
		appendChildren(root, tmpList);
		appendDescendant(root, sharedFolderNameSpaceNode, tmpList);
		
		if (tmpList.size() != 0) {
			LogUtil.e(LOG_TAG, "There are node rest after constructing a tree.");
		}
		return new MailboxTree(root);
	}

	/**
	 * The namespace node gets id -100. Each distinct shared main folder gets the next lower id
	 * (-101, -102, ...) in list order. A non-own path like "x.team.sub" yields main folder "team",
	 * so such paths need at least one dot.
	 */
	private static MailboxNode appendPseudoShareNodes(MailboxNode root, List<MailboxNode> nodeList) {
		int sharedFolderRootNodeId = -100;
		MailboxInfo mailboxInfo = new MailboxInfo(sharedFolderRootNodeId, "synology_internal_shared_namespace");
		MailboxNode sharedFolderNameSpaceNode = new MailboxNode(mailboxInfo);
		sharedFolderNameSpaceNode.setParentMailboxInfo(root.getMailboxInfo());
		root.addChild(sharedFolderNameSpaceNode);
		
		int id = -101;
		for (MailboxNode mailboxNode : nodeList) {
			if (!mailboxNode.isOwn()) {
				String[] nameList = mailboxNode.getPath().split("\\.");
				String shareMainFolderName = nameList[1];
				if (!sharedFolderNameSpaceNode.containsChild(shareMainFolderName)) {
					String nameSpaceName = "synology_internal_shared_namespace." + shareMainFolderName;
					MailboxInfo mainFolderNode = new MailboxInfo(id, nameSpaceName, mailboxNode.getOwner());
					mainFolderNode.setIsSubscribed(true);
					MailboxNode shareNameSpaceMainFolderNode = new MailboxNode(mainFolderNode);
					shareNameSpaceMainFolderNode.setParentMailboxInfo(sharedFolderNameSpaceNode.getMailboxInfo());
					sharedFolderNameSpaceNode.addChild(shareNameSpaceMainFolderNode);
					id--;
				}
			}
		}
		sharedFolderNameSpaceNode.sortChildren();
		return sharedFolderNameSpaceNode;
	}

	/**
	 * The list is both input and output. Nodes attached here are removed, and only the remainder
	 * is offered to each child. Children are sorted after their subtrees are filled.
	 */
	private static void appendChildren(MailboxNode parent, List<MailboxNode> list) {
		List<MailboxNode> needReRunCheckList = new ArrayList<>();
		for (MailboxNode node : list) {
			if (parent.isParentOf(node)) {
				node.setParentMailboxInfo(parent.getMailboxInfo());
				parent.addChild(node);
			} else {
				needReRunCheckList.add(node);
			}
		}

		list.clear();
		list.addAll(needReRunCheckList);

		for (MailboxNode child : parent.getChildren()) {
			appendChildren(child, list);
		}
		parent.sortChildren();
	}
	
	/**
	 * The list is sorted first so shallower paths come before their descendants. Own mailboxes go
	 * straight under the root. Others go under the first share folder that is an ancestor, else
	 * the loop moves to the next share folder. The loop stops when the list or the share folders
	 * run out.
	 */
	private static void appendDescendant(MailboxNode root, MailboxNode sharedFolderParent, List<MailboxNode> list) {
		sortMailBoxList(list);
		
		List<MailboxNode> children = sharedFolderParent.getChildren();
		int i = 0;
		while (!list.isEmpty() && i < children.size()) {
			MailboxNode potentialParent = children.get(i);
			MailboxNode node = list.get(0);
			if (node.isOwn()) {
				node.setParentMailboxInfo(root.getMailboxInfo());
				root.addChild(node);
				list.remove(node);
				
				appendChildren(node, list);
			} else if (potentialParent.isAncestorOf(node)) {
				node.setParentMailboxInfo(potentialParent.getMailboxInfo());
				potentialParent.addChild(node);
				list.remove(node);
				
				appendChildren(node, list);
			} else {
				i++;
			}
		}
	}
	
	public static void sortMailBoxList(List<MailboxNode> mailboxList) {
		Collections.sort(mailboxList, COMPARATOR);
	}

	/**
	 * Compares dot-separated segments in order. A path that is a prefix of another sorts first, so
	 * "a.b" < "a.b.c" and "a.b.z" < "a.c". Equal paths return 1, never 0.
	 */
	private static final Comparator<MailboxNode> COMPARATOR = new Comparator<MailboxNode>() {
		@Override
		public int compare(MailboxNode lhs, MailboxNode rhs) {
			String[] lhsPath = lhs.getPath().split("\\.");
			String[] rhsPath = rhs.getPath().split("\\.");
			
			int length = Math.min(lhsPath.length, rhsPath.length);
			for (int i = 0; i < length; i++) {
				if (!lhsPath[i].equals(rhsPath[i])) {
					return lhsPath[i].compareTo(rhsPath[i]);
				}
			}
			return lhsPath.length < rhsPath.length ? -1 : 1;
		}
	};

	public MailboxNode getRoot() {
		return mRootNode;
	}
	
	public List<MailboxNode> getTop() {
		List<MailboxNode>	top	= new ArrayList<>(mRootNode.getChildren());
		return top;
	}

	public List<MailboxNode> enumerateAll() {
		return enumerateAll(true);
	}

	/**
	 * The root is always expanded, so its children are reached even when the root itself fails the
	 * subscription check.
	 */
	private List<MailboxNode> enumerateAll(final boolean isOnlySubscribed) {
		EnumeratorFilter filter = new EnumeratorFilter() {
			@Override
			public boolean isValidToEnumerate(MailboxNode mailboxNode) {
				return !isOnlySubscribed || mailboxNode.isSubscribed();
			}

			@Override
			public boolean isValidToExpand(MailboxNode mailboxNode) {
				boolean isToExpand = true;
				
				if (isOnlySubscribed) {
					isToExpand = mailboxNode.isSubscribed();
				}
				
				boolean isRoot	= mailboxNode.isRoot();
				return	isRoot || isToExpand;
			}
		};
		
		return enumerate(filter);
	}

	/**
	 * Expands only subscribed nodes below the root, so a subscribed mailbox under an unsubscribed
	 * one is never reached.
	 */
	public List<MailboxNode> enumerateAllUnder(final MailboxInfo mailboxInfo) {
		EnumeratorFilter	filter	= new EnumeratorFilter() {
			@Override
			public boolean	isValidToEnumerate(MailboxNode	node) {
				return node.isSubscribed() && mailboxInfo.isSubTreeRootOf(node.getMailboxInfo());
			}

			@Override
			public boolean	isValidToExpand(MailboxNode	node) {
				boolean isValid	= node.isSubscribed();
				boolean isRoot	= node.isRoot();
				return	isRoot || isValid;
			}
		};
		
		return enumerate(filter);
	}
	
	public List<MailboxNode> enumerateAllUnderShareAccount(MailboxNode	shareRootNode) {
		int visibleLevel = 1;
		
		EnumeratorFilter	filter	= new EnumeratorFilter() {
			@Override
			public boolean	isValidToEnumerate(MailboxNode	node) {
				return	node.isSubscribed();
			}

			@Override
			public boolean	isValidToExpand(MailboxNode	node) {
				return true;
			}
		};
		
		return	enumerateWithVisibleLevel(filter, shareRootNode, visibleLevel);
	}
	
	/**
	 * Walks only top-level nodes whose id matches an entry in accounts, in accounts order, with
	 * depth starting at 1. Ids not found are skipped.
	 */
	public List<MailboxNode>	enumerate(final	boolean					isToEnumerateRoot,
										  final	PredefinedMailboxRule	predefinedMailboxRule,
										  List<MailboxNode>				accounts,
										  final	List<Integer>			filteredOutIdList,
										  final	List<Integer>			disabledIdList) {
		
		EnumeratorFilter	filter	= new EnumeratorFilter() {
			@Override
			public boolean	isValidToEnumerate(MailboxNode	node) {
				boolean isVisible		= node.isSubscribed();
				boolean isToBeFiltered	= filteredOutIdList.contains(node.getId());
				
				boolean isToBeDisabled	= false;
				if (disabledIdList.contains(node.getId()) || (node.isPredefined() && !predefinedMailboxRule.isEnabled()))
					isToBeDisabled	= true;
				
				if (node.isRoot())
					return isToEnumerateRoot;
				
				if (isToBeFiltered)
					return false;
				
				// A disabled node is kept only when its subtree yields more than one subscribed
				// mailbox, so it can still act as a parent of visible ones.
				if (isToBeDisabled)
					return enumerateAllUnder(node.getMailboxInfo()).size() > 1;
				
				return isVisible && !isToBeFiltered;
			}

			@Override
			public boolean	isValidToExpand(MailboxNode	node) {
				boolean isValid			= node.isSubscribed();
				boolean isToBeFiltered	= filteredOutIdList.contains(node.getId());
				
				if (node.isRoot())
					return true;
				
				// Predefined mailboxes expand by the rule, not by their own subscription.
				if (node.isPredefined())
					return predefinedMailboxRule.isToShow() && !isToBeFiltered;
				
				return isValid && !isToBeFiltered;
			}
		};
		
		// only enumerate accounts.
		List<MailboxNode>	result			= new ArrayList<>();
		List<MailboxNode>	allMailboxes	= mRootNode.getChildren();
		
		for (MailboxNode account : accounts) {
			int	id			= account.getId();
			MailboxNode	target	= null;
			
			for (int i = 0, size = allMailboxes.size(); i < size; i++) {
				MailboxNode	node	= allMailboxes.get(i);
				if (node.getId() == id) {
					target	= node;
					break;
				}
			}
			
			if (target != null)
				result.addAll(enumerate(filter, target, 1));
		}
		
		return result;
	}

	private List<MailboxNode> enumerate(EnumeratorFilter filter) {
		return enumerate(filter == null ? sFilter : filter, mRootNode, 0);
	}

	private List<MailboxNode> enumerate(EnumeratorFilter filter, MailboxNode startingNode, int level) {
		List<MailboxNode> result = new ArrayList<>();
		enumerateRecursively(result, filter, startingNode, level);
		return result;
	}

	/**
	 * Listing and expanding are decided separately, so a hidden node's children can still appear.
	 * Children are sorted in a copy, leaving the tree's order untouched.
	 */
	private void enumerateRecursively(List<MailboxNode> result, EnumeratorFilter filter, MailboxNode mailbox, int level) {
		if (filter.isValidToEnumerate(mailbox)) {
			result.add(new MailboxNode(mailbox, level));
		}

		if (filter.isValidToExpand(mailbox)) {
			List<MailboxNode> children = new ArrayList<>(mailbox.getChildren());
			MailboxManager.sortMailBoxList(children);
			
			for (MailboxNode child : children) {
				enumerateRecursively(result, filter, child, level + 1);
			}
		}
	}

	private List<MailboxNode> enumerateWithVisibleLevel(EnumeratorFilter filter, MailboxNode startingNode, int visibleLevel){
		List<MailboxNode> result	= new ArrayList<>();
		
		enumerateRecursivelyWithVisibleLevel(result, filter, startingNode, visibleLevel);
		return result;
	}
	
	/**
	 * Depth grows only when a node is actually listed, so hidden levels add no indentation. For
	 * example, visible start (1) → hidden → visible grandchild gives depths 1 and 2.
	 */
	private void	enumerateRecursivelyWithVisibleLevel(List<MailboxNode> result, EnumeratorFilter filter, MailboxNode mailbox, int level){
		if(filter.isValidToEnumerate(mailbox)){
			result.add(new MailboxNode(mailbox, level));
			level++;
		}

		if(filter.isValidToExpand(mailbox)){
			List<MailboxNode>	children	= new ArrayList<>(mailbox.getChildren());
			MailboxManager.sortMailBoxList(children);
			
			for(MailboxNode	child : children){
				enumerateRecursivelyWithVisibleLevel(result, filter, child, level);
			}
		}
	}
	
	public MailboxNode findMailbox(int mailboxId) {
		return findMailbox(mailboxId, false);
	}

	/**
	 * Only subscribed nodes match. The first match in sorted depth-first order is returned, or
	 * null.
	 */
	private MailboxNode findMailbox(final int mailboxId, boolean includeSubTree) {
		List<MailboxNode> list = enumerate(
				new EnumeratorFilter() {
					@Override
					public boolean isValidToEnumerate(MailboxNode mailboxNode) {
						return mailboxNode.isSubscribed() && (mailboxNode.getId() == mailboxId);
					}

					@Override
					public boolean isValidToExpand(MailboxNode mailboxNode) {
						return true;
					}
				});

		if (list.size() > 0)
			return list.get(0);

		return null;
	}
	
	/**
	 * Follows parent ids of subscribed mailboxes until a parent id of 0. For example, 5→3→0
	 * returns mailbox 3. An id not in the map returns its own lookup.
	 */
	public MailboxNode findRootMailbox(int mailboxId){
		List<MailboxNode>	all	= enumerateAll(true);
				
		Map<Integer, Integer>	mailboxParentMap	= new HashMap<Integer, Integer>();
		
		for(MailboxNode node : all){
			int id			= node.getId();
			int parentId	= node.getParentMailboxInfo().getId();
			
			mailboxParentMap.put(id, parentId);
		}
		
		// parent id 0 marks a mailbox without parent
		int		currentMailboxId	= mailboxId;
		int		nextMailboxId		= mailboxParentMap.containsKey(currentMailboxId) ? mailboxParentMap.get(currentMailboxId) : 0;
		
		while(nextMailboxId != 0 && mailboxParentMap.containsKey(currentMailboxId)){
			currentMailboxId	= nextMailboxId;
			nextMailboxId		= mailboxParentMap.get(currentMailboxId);
		}
		
		return findMailbox(currentMailboxId);
	}
}
