/*
 * Parses a WQL-style indication filter once at construction and then tests indications against it.
 * The constructors set the provider handle, query text and namespace before processQuery runs,
 * because the type lookup there reads them. processQuery splits the WHERE clause into alternative
 * branches of terms; matchIndication later drops the ISA terms from each branch, ANDs what is left
 * and tries the branches in turn. The indication type comes from the event class only when some
 * branch holds an ISA or NOT ISA term.
 */
package com.ws.wbem;

import com.ws.wbem.jserver.JServerProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

import org.wbemservices.wbem.query.AndQueryExp;
import org.wbemservices.wbem.query.BinaryRelQueryExp;
import org.wbemservices.wbem.query.NonJoinExp;
import org.wbemservices.wbem.query.QueryExp;
import org.wbemservices.wbem.query.SelectExp;
import org.wbemservices.wbem.query.SelectList;

/**
 * Holds one parsed indication filter query. The event class name is stored lower-cased, and an
 * indication matches when any inner list (an OR branch) of the parsed WHERE clause passes.
 */
public class FilterQuery {

	private static final String QUERYPROP = "Query";
	final ProviderHandle mProviderHandle;
	final String mQuery;
	SelectExp mParsedExp;
	String mEventClassname;
	final String mNamespace;
	/**
	 * Outer list holds the alternative branches, and each inner list holds terms that are ANDed
	 * together when matching. It is never null after processQuery.
	 */
	List<List<BinaryRelQueryExp>> mBinaryRelQueryExpList;
	public IndicationType mIndicationType;

	public FilterQuery(final ProviderHandle providerHandle, final String query) {
		mProviderHandle = providerHandle;		
		mQuery = query;
		// This constructor takes the namespace from JServerProperties' interop namespace rather
		// than from an instance path.
		mNamespace = JServerProperties.getInteropNamespace();
		processQuery();
	}

	public FilterQuery(final ProviderHandle providerHandle, final CIMInstance instance) {
		mProviderHandle = providerHandle;
		mQuery = (String) instance.getProperty(QUERYPROP).getValue();
		// The namespace is null when the instance has no object path, and isTypeOf then passes
		// that null into the class enumeration path.
		mNamespace = null!=instance.getObjectPath()?instance.getObjectPath().getNamespace():null;
		processQuery();
	}

	private void processQuery() {
		mParsedExp = new SelectExp(mQuery);
		// The FROM clause is cast to NonJoinExp, so only single-class queries parse here.
		// Lower-casing keeps getEventClassname consistent whatever case the query used.
		mEventClassname = ((NonJoinExp) mParsedExp.getFromClause()).getAttribute()
				.getAttrClassName().toLowerCase();

		QueryExp where = mParsedExp.getWhereClause();
		mBinaryRelQueryExpList = null;
		if (where != null) {
			mBinaryRelQueryExpList = where.canonizeDOC();
		} else {
			mIndicationType = IndicationType.Process;
			// With no WHERE clause, one empty branch is stored so matchIndication still loops
			// once, and toQueryExp turns that empty branch into null, which matches any
			// indication.
			mBinaryRelQueryExpList = new ArrayList<List<BinaryRelQueryExp>>();
			mBinaryRelQueryExpList.add(new ArrayList<BinaryRelQueryExp>());
		}
		boolean hasISA = false;
		for (List<BinaryRelQueryExp> disjunctions : mBinaryRelQueryExpList) {
			if(hasISA(disjunctions)) {
				hasISA = true;
			}
		}
		
		// With no ISA term in any branch, the type is always Process, and the class hierarchy is
		// never queried.
		if(!hasISA) {
			mIndicationType = IndicationType.Process;
		} else {
			mIndicationType = determineIndicationType(mProviderHandle, mNamespace, mEventClassname);
		}

	}

	public String getEventClassname() {		
		return mEventClassname;
	}

	public String getQueryString() {
		return mQuery;
	}

	public IndicationType getIndicationType() {
		return mIndicationType;
	}

	/**
	 * Returns false when the select list is null or applying it yields null, and also when
	 * evaluation throws WBEMException, because matched is set only just before the break.
	 */
	public boolean matchIndication(final CIMInstance indication) {
		boolean matched = false;
		try {
			SelectList selectList = mParsedExp.getSelectList();
			Iterator<List<BinaryRelQueryExp>> it = mBinaryRelQueryExpList
					.iterator();
			CIMInstance filteredCopy = null;
			if (selectList != null) {
				filteredCopy = selectList.apply(indication);
			}
			if (null != filteredCopy) {
				while (it.hasNext()) {
					List<BinaryRelQueryExp> where = removeIsas(it.next());					
					QueryExp exp = toQueryExp(where);
					// No where clause left: matches anything
					if (null == exp || exp.apply(filteredCopy)) {
						matched = true;
						break;
					}
				}
			}
		} catch (WBEMException e) {
		}
		return matched;
	}


	private List<BinaryRelQueryExp> removeIsas(
			List<BinaryRelQueryExp> disjunctions) {
		List<BinaryRelQueryExp> filtered = new ArrayList<BinaryRelQueryExp>();
		for (BinaryRelQueryExp exp : disjunctions) {
			int operation = exp.getOperator();
			if (operation != BinaryRelQueryExp.ISA && operation != BinaryRelQueryExp.NOT_ISA) {
				filtered.add(exp);
			}
		}
		return filtered;

	}

	private boolean hasISA(List<BinaryRelQueryExp> disjunctions) {
		boolean hasIsa = false;
		for (BinaryRelQueryExp exp : disjunctions) {
			int operation = exp.getOperator();
			if (operation == BinaryRelQueryExp.ISA || operation == BinaryRelQueryExp.NOT_ISA) {
				hasIsa = true;
				break;
			}
		}
		return hasIsa;
	}
	
	/**
	 * Builds a left-nested AND: [a, b, c] gives And(And(a, b), c), a single term is returned as
	 * is, and an empty list gives null.
	 */
	private QueryExp toQueryExp(List<BinaryRelQueryExp> nonISA) {
		AndQueryExp queryExp = null;
		if(!nonISA.isEmpty()) {
			Iterator<BinaryRelQueryExp> it = nonISA.iterator();
			if(nonISA.size() == 1) {
				return it.next();
			}
			QueryExp first = it.next();
			QueryExp second = it.next();
			
			queryExp = new AndQueryExp(first, second);
			 
			while(it.hasNext()) {
				queryExp = new AndQueryExp(queryExp, it.next());			
			}
		}
		return queryExp;
	}
	
	
	
	/**
	 * The class-name lookup wins when it finds a type; otherwise the subclass checks run in the
	 * order shown and the first hit decides, with Process as the fallback.
	 */
	private static IndicationType determineIndicationType(ProviderHandle ph, String namespace, String eventClassName) {		
		IndicationType indicationType = IndicationType.getIndicationTypeByClassName(eventClassName);
		if(null==indicationType) {
			indicationType = IndicationType.Process;
			if (isTypeOf(ph, namespace, eventClassName, IndicationType.CN_INSTANCEMODIFICATION)) {
				indicationType = IndicationType.InstanceModification;
			} else if (isTypeOf(ph, namespace, eventClassName, IndicationType.CN_INSTANCEDELETION)) {
				indicationType = IndicationType.InstanceDeletion;
			} else if (isTypeOf(ph, namespace, eventClassName, IndicationType.CN_INSTANCECREATION)) {
				indicationType = IndicationType.InstanceCreation;
			} else if (isTypeOf(ph, namespace, eventClassName, IndicationType.CN_INSTANCEMETHODCALL)) {
				indicationType = IndicationType.InstanceMethodCall;
			} else if (isTypeOf(ph, namespace, eventClassName, IndicationType.CN_INSTANCEREAD)) {
				indicationType = IndicationType.InstanceRead;
			} else if (isTypeOf(ph, namespace, eventClassName, IndicationType.CN_CLASSCREATION)) {
				indicationType = IndicationType.ClassCreation;
			} else if (isTypeOf(ph, namespace, eventClassName, IndicationType.CN_CLASSDELETION)) {
				indicationType = IndicationType.ClassDeletion;
			} else if (isTypeOf(ph, namespace, eventClassName, IndicationType.CN_CLASSMODIFICATION)) {
				indicationType = IndicationType.ClassModification;
			}
		}
		return indicationType;

	}

	/**
	 * A case-insensitive name match returns true at once; otherwise the names of classes under
	 * classType are enumerated with true passed as the flag, and any name matching className
	 * counts. The iterator is closed on both the found and not-found paths, and a WBEMException
	 * gives false.
	 */
	private static boolean isTypeOf(final ProviderHandle ph, final String namespace, final String className, final String classType)  {
		if (className.equalsIgnoreCase(classType)) {
			return true;
		}

		try {
			CloseableIterator<CIMObjectPath> ci = ph.enumerateClassNames(
					new CIMObjectPath(null, null, null, namespace,
							classType, null), true);
			while (ci.hasNext()) {
				CIMObjectPath path = ci.next();
				if (className.equalsIgnoreCase(path.getObjectName())) {
					ci.close();
					return true;
				}
			}
			ci.close();
		} catch (WBEMException e) {
		}

		return false;
	}




}
