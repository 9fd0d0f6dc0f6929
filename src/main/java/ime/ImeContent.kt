package ime

// The content that the keyboard commits; impl is its imecompat.ContentInfoAccess.
class ImeContent(@JvmField val impl: Any)
