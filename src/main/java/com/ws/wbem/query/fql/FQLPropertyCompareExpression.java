package com.ws.wbem.query.fql;

import com.ws.utilities.wbem.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;

/**
 * FQLPropertyCompareExpression
 * 
 * Manages an expression with an Property and any needed values used in the
 * compare
 */
public class FQLPropertyCompareExpression implements FQLExpression {

   // Name of the property in the class or instance
   protected final String   mPropertyName;
   // Array index used if an property array index is supplied, otherwise -1
   protected final int      mPropertyIndex;
   // String representation of value for this expression
   protected final String   mValue;
   // Scalar compare operator
   protected final ScalarOperator     mScalarOperator;
   // Array operator if the property an array
   protected final ArrayOperator  mArrayOperator;
   // True if this is a LIKE compare
   protected final boolean  mLike;
   // True if this is a Not modifier is being used
   protected final boolean  mNot;
   // True if the property is used as an array
   protected final boolean  mIsArrayProp;
   // True if the value names another property instead of a constant
   // The NULL value is matched ignoring case
   protected final boolean  mIsValuePropertyName;
   // Pattern used to do Wildcarding
   protected final Pattern  mPattern;

   private final String     NULL = "NULL";

   /**
    * PropertyCompareExpression Constructor
    * 
    * @param propertySpec -
    *           property spec, optionally with an array index
    * @param value -
    *           value for this property
    * @param scalarOperator - compare operator
    * @param arrayOperator - array operator, or null
    * @param like - true for a LIKE compare
    * @param not - true if the result is negated
    */
   public FQLPropertyCompareExpression(final String propertySpec, final String value,
            final ScalarOperator scalarOperator, final ArrayOperator arrayOperator,
            final boolean like, final boolean not) {

      mScalarOperator = scalarOperator;
      mArrayOperator = arrayOperator;

      mLike = like;
      mNot = not;

      mPropertyName = getPropertyName(propertySpec);
      mPropertyIndex = getPropertyIndex(propertySpec);

      // The value must be non-null with at least one character, since charAt(0) throws otherwise.
      // A whitespace-only value passes here but throws on the trimmed value below. A leading '{'
      // marks an array literal even without an index or array operator.
      mIsArrayProp = (null != arrayOperator) || (mPropertyIndex != -1) || (value.charAt(0) == '{');
      final char firstChar = value.trim().charAt(0);
      // The value names another property unless it is NULL (any case) or its trimmed text starts
      // with a digit, a sign, a quote or '{'. For example, Name is a property reference, while
      // 'abc', 42, -5 and {1,2} are constants.
      mIsValuePropertyName = !value.equalsIgnoreCase(NULL)
               && !(Character.isDigit(firstChar)) && (firstChar != '"') && (firstChar != '\'')
               && (firstChar != '{') && (firstChar != '+') && (firstChar != '-');
      mValue = cleanValue(value);

      if (mLike) {
         // The LIKE text is compiled as a Java regular expression, so an invalid pattern makes the
         // constructor throw PatternSyntaxException. Matching uses find(), so the pattern may
         // match anywhere in the value.
         mPattern = Pattern.compile(mValue);
      } else {
         mPattern = null;
      }

   }

   /**
    * Strips at most one leading and one trailing quote, for example 'abc' -> abc.
    */
   private String cleanValue(final String value) {
      String aValue = value;

      // Each end is checked on its own, so the quotes need not match: 'abc" and 'abc both become
      // abc.
      if (value.startsWith("'") || value.startsWith("\"")) {
         aValue = aValue.substring(1);
      }

      if (value.endsWith("'") || value.endsWith("\"")) {
         aValue = aValue.substring(0, aValue.length() - 1);
      }

      return aValue;

   }

   /**
    * Returns the text before the first '[', for example Ports[2] -> Ports. A '[' at position 0
    * keeps the whole string, and null gives null.
    */
   private String getPropertyName(final String path) {
      String propertyName = null;

      if (null != path) {
         final int index = path.indexOf('[');

         if (index > 0) {
            propertyName = path.substring(0, index);
         } else {
            propertyName = path;
         }
      }

      return propertyName;
   }

   /**
    * Returns -1 unless a ']' follows a '[' that is not at position 0, for example Ports[2] -> 2
    * and Ports[ -> -1. Text between the brackets that is not an integer throws
    * IllegalArgumentException.
    */
   private int getPropertyIndex(final String path) {
      int propertyIndex = -1;

      if (null != path) {
         final int openIndex = path.indexOf('[');

         if (openIndex > 0) {
            final int closeIndex = path.indexOf(']');

            if (closeIndex > openIndex) {
               final String arrayIndex = path.substring(openIndex + 1, closeIndex);
               try {
                  propertyIndex = Integer.parseInt(arrayIndex);
               } catch (final NumberFormatException nfr) {
                  throw new IllegalArgumentException();
               }
            }
         }
      }
      return propertyIndex;
   }

   /**
    * evaluate
    * 
    * @param aCIMObject
    * @return boolean
    */
   @Override
   public boolean evaluate(final CIMInstance aCIMObject) {
      // A null instance or an absent property always evaluates to no match.
      boolean isMatch = false;

      if (null != aCIMObject) {
         final CIMProperty value = aCIMObject.getProperty(mPropertyName);
         if (null != value) {
            final CIMDataType type = value.getDataType();
            if (type.isArray()) {
               final Object[] obj = (Object[]) value.getValue();

               // Handles compares without an array operator
               if (null == mArrayOperator) {
                  if (mPropertyIndex != -1) {
                     // Handle compare of a single array element
                     if (null == obj || obj.length <= mPropertyIndex) {
                        isMatch = false;
                     } else {
                        if (mLike) {
                           isMatch = null != obj[mPropertyIndex] && mPattern.matcher(obj[mPropertyIndex].toString()).find();
                           if (mNot) {
                              isMatch = !isMatch;
                           }
                        } else {
                           final Object objToCompare = getScalarPropertyValue(aCIMObject, type);
                           isMatch = compareValues(obj[mPropertyIndex], objToCompare, type, mScalarOperator);
                        }
                     }
                  } else {
                     // Else is some comparison with the entire array
                     Object[] compareSet = null;
                     // A whole-array constant must be a brace list. NULL leaves compareSet null,
                     // which matches only a null property array.
                     if (!mIsValuePropertyName) {
                        if (!mValue.equalsIgnoreCase(NULL)) {
                           compareSet = parseArrayString(type, mValue);
                        }
                     } else {
                        compareSet = (Object[]) aCIMObject.getPropertyValue(mValue);
                     }
                     isMatch = arraysEqualNoOrder(obj, compareSet);
                     // Only NotEquals inverts the set equality; every other operator is treated as
                     // equality.
                     if (ScalarOperator.NotEquals == mScalarOperator) {
                        isMatch = !isMatch;
                     }
                  }
               } else if (null != obj) {
                  isMatch = doArrayCompareExpression(aCIMObject, obj, type);
               }
            } else if (mIsArrayProp) {
               throw new IllegalArgumentException();
            } else {
               final Object obj = value.getValue();
               if (mLike) {
                  try {
                     final Pattern p = Pattern.compile(mValue);
                     isMatch = null != obj && p.matcher(obj.toString()).find();
                     if (mNot) {
                        isMatch = !isMatch;
                     }
                  } catch (final PatternSyntaxException psEx) {
                     // Regex errors are reported as an invalid query.
                     throw new IllegalArgumentException("Invalid Query:" + psEx.getMessage());
                  }

               } else {               
                  final Object objToCompare = getScalarPropertyValue(aCIMObject, type);
                  isMatch = compareValues(obj, objToCompare, type, mScalarOperator);                  
               }
            }
         }
      }

      return isMatch;
   }

   private Object[] parseArrayString(final CIMDataType type, final String arrayString) {
      final List<Object> list = new ArrayList<Object>();

      // Elements are split on commas with no quote handling and no trimming. For example, {1, 2}
      // passes "1" and " 2" to typeConvert, and {} yields an empty array.
      if (!(arrayString.startsWith("{") && arrayString.endsWith("}"))) {
         throw new IllegalArgumentException();
      }

      final StringTokenizer st = new StringTokenizer(arrayString.substring(1,
               arrayString.length() - 1), ",");
      while (st.hasMoreTokens()) {
         final Object obj = ValueHelper.typeConvert(type, st.nextToken());
         list.add(obj);
      }
      return list.toArray(new Object[list.size()]);
   }

   /**
    * Compares every element of the array with the value using the array
    * operator (ANY or EVERY)
    * 
    * @param aCIMObject
    * @param obj
    * @param type
    * @return true if the array operator condition holds
    */
   public boolean doArrayCompareExpression(final CIMInstance aCIMObject, final Object[] obj,
            final CIMDataType type) {
      // Evaluates ANY or EVERY over the elements, stopping at the first element that decides the
      // result, then applies NOT to the outcome.
      boolean isMatch = false;
      final Object objToCompare = getScalarPropertyValue(aCIMObject, type);

      // Needed for default case if array is empty
      boolean lastResult = mArrayOperator == ArrayOperator.EVERY;

      for (final Object element : obj) {
         final boolean result = compareValues(element, objToCompare, type, mScalarOperator);
         if (result) {
            if (mArrayOperator == ArrayOperator.ANY) {
               lastResult = true;
               break;
            }
         } else {
            if (mArrayOperator == ArrayOperator.EVERY) {
               lastResult = false;
               break;
            }
         }
      }
      isMatch = lastResult;
      if (mNot) {
         isMatch = !isMatch;
      }
      return isMatch;
   }

   private Object getScalarPropertyValue(final CIMInstance aCIMObject, final CIMDataType type) {

      // The constant NULL compares as a null value. A property reference with an index picks that
      // element of the other property's array, or null when there is no such element.
      Object objToCompare = null;

      if (!mIsValuePropertyName) {
         if (!mValue.equalsIgnoreCase(NULL)) {
            objToCompare = ValueHelper.typeConvert(type, mValue);
         }
      } else {
         final String propertyName = getPropertyName(mValue);
         final int propertyIndex = getPropertyIndex(mValue);

         if (propertyIndex == -1) {
            objToCompare = aCIMObject.getPropertyValue(propertyName);
         } else {
            final Object[] compareSet = (Object[]) aCIMObject.getPropertyValue(propertyName);
            if ((null == compareSet) || (compareSet.length <= propertyIndex)) {
               return null;
            }
            objToCompare = compareSet[propertyIndex];
         }
      }

      return objToCompare;
   }

   /**
    * Compares two values with the given operator
    * 
    * @param objSrc1
    * @param objSrc2
    * @param type
    * @param aOperator
    * @return result of the compare, false if the values can not be compared
    */
   private boolean compareValues(final Object objSrc1, final Object objSrc2, final CIMDataType type,
            final ScalarOperator aOperator) {

      // Any exception during the compare, such as a cast or a null right-hand value, ends as no
      // match.
      boolean returnValue = false;
      try {
         if (null != objSrc1) {
            final int compareValue = compareTo(objSrc1, objSrc2, type);

            // Handle compare here
            switch (aOperator) {
               case Equals:
                  returnValue = compareValue == 0;
                  break;
               case NotEquals:
                  returnValue = compareValue != 0;
                  break;
               case GreaterThen:
                  returnValue = compareValue > 0;
                  break;
               case LessThen:
                  returnValue = compareValue < 0;
                  break;
               case GreaterThenOrEqual:
                  returnValue = compareValue >= 0;
                  break;
               case LessThenOrEqual:
                  returnValue = compareValue <= 0;
                  break;
               default:
                  break;
            }
         } else {
            // Handle the case of null property
            switch (aOperator) {
               case Equals:
                  returnValue = null == objSrc2;
                  break;
               case NotEquals:
                  returnValue = null != objSrc2;
                  break;
               default:
                  returnValue = false;
            }
         }
      } catch (final Throwable t) {
         // Values that can not be compared are treated as no match
      }
      return returnValue;
   }

   private boolean validateOperator(final CIMDataType type, final ScalarOperator o) {
      boolean isValid = true;

      if (type.isArray() || (type.getType() == CIMDataType.STRING)
               || (type.getType() == CIMDataType.BOOLEAN) || (type.getType() == CIMDataType.CHAR16)
               || (type.getType() == CIMDataType.REFERENCE)) {
         isValid = (o == ScalarOperator.Equals) || (o == ScalarOperator.NotEquals);
      } else {
         switch (type.getType()) {
            case CIMDataType.UINT8:
            case CIMDataType.SINT8:
            case CIMDataType.UINT16:
            case CIMDataType.SINT16:
            case CIMDataType.UINT32:
            case CIMDataType.SINT32:
            case CIMDataType.UINT64:
            case CIMDataType.SINT64:
            case CIMDataType.REAL32:
            case CIMDataType.REAL64:
            case CIMDataType.DATETIME:
               isValid = true;
               break;
            default:
               isValid = false;
               break;
         }

      }
      return isValid;
   }

   private int compareTo(final Object value1, final Object value2, final CIMDataType type) {
      int compareValue;

      // Make the primitive comparison
      switch (type.getType()) {
         case CIMDataType.UINT8:

            compareValue = ((UnsignedInteger8) value1).compareTo((UnsignedInteger8) value2);
            break;
         case CIMDataType.SINT8:

            compareValue = ((Byte) value1).compareTo((Byte) value2);
            break;
         case CIMDataType.UINT16:

            compareValue = ((UnsignedInteger16) value1).compareTo((UnsignedInteger16) value2);
            break;
         case CIMDataType.SINT16:

            compareValue = ((Short) value1).compareTo((Short) value2);
            break;
         case CIMDataType.UINT32:

            compareValue = ((UnsignedInteger32) value1).compareTo((UnsignedInteger32) value2);
            break;
         case CIMDataType.SINT32:

            compareValue = ((Integer) value1).compareTo((Integer) value2);
            break;
         case CIMDataType.UINT64:

            compareValue = ((UnsignedInteger64) value1).compareTo((UnsignedInteger64) value2);
            break;
         case CIMDataType.SINT64:

            compareValue = ((Long) value1).compareTo((Long) value2);
            break;
         case CIMDataType.STRING:
         case CIMDataType.BOOLEAN:
         case CIMDataType.CHAR16:
            // These types yield only 0 or -1, so only Equals and NotEquals carry meaning; any
            // unequal pair counts as less-than.
            compareValue = value1.equals(value2) ? 0 : -1;
            break;
         case CIMDataType.REAL32:

            compareValue = ((Float) value1).compareTo((Float) value2);
            break;
         case CIMDataType.REAL64:

            compareValue = ((Double) value1).compareTo((Double) value2);
            break;
         case CIMDataType.DATETIME:

            compareValue = ((CIMDateTime) value1).compareTo((CIMDateTime) value2);
            break;
         case CIMDataType.REFERENCE:

            // Paths are matched with equalsModelPath, which again yields only 0 or -1.
            compareValue = ((CIMObjectPath) value1).equalsModelPath((CIMObjectPath) value2) ? 0 : -1;
            break;
         default:
            // Thrown for an unlisted type code; compareValues turns this into no match.
            throw new IllegalArgumentException();
      }

      return compareValue;
   }

   private boolean isValue(final String name) {
      boolean isValue = false;

      if ((name != null) && (name.length() > 0)) {
         final char c = name.charAt(0);

         // Any constant value is allowed.
         if (Character.isDigit(c) || (c == '"') || (c == '\'') || (c == '+') || (c == '-')
                  || (c == '{')) {
            isValue = true;
         }
      } else {
         isValue = true;
      }

      return isValue;
   }

   /**
    * Tests the Equality of 2 Arrays by first sorting the arguments
    * 
    * @param compareObj1
    *           Object[]
    * @param compareObj2
    *           Object[]
    * @return boolean
    */
   private boolean arraysEqualNoOrder(final Object[] compareObj1, final Object[] compareObj2) {
      boolean equal = false;

      // Both arrays are sorted in place before comparing, so callers see them reordered. Elements
      // must be mutually Comparable. For example, {3,1} equals {1,3}. Two null arrays are equal;
      // one null and one non-null are not.
      if ((null != compareObj1) && (null != compareObj2) && (compareObj1.length == compareObj2.length)) {
         Arrays.sort(compareObj1);
         Arrays.sort(compareObj2);
         equal = Arrays.equals(compareObj1, compareObj2);
      } else if ((null == compareObj1) && (null == compareObj2)) {
         equal = true;
      }

      return equal;
   }

}
